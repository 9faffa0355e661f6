/*
 * Returns the stored UserLoginData from the local data source; it takes no parameters, so callers
 * pass null.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetUserLoginData(private val localDataSource: LocalDataSource) :
        SingleUseCase<UserLoginData, Void?>() {

    override fun execute(params: Void?): Single<UserLoginData> = localDataSource.getUserLoginData()
}

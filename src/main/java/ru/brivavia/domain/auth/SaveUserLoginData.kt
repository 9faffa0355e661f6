/*
 * Stores a UserLoginData through the local data source, which provides the Completable's timing
 * and errors.
 */
package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class SaveUserLoginData(private val localDataSource: LocalDataSource): CompletableUseCase<SaveUserLoginData.Params>() {

    override fun execute(params: Params): Completable =
            localDataSource.saveUserLoginData(params.userLoginData)

    class Params(val userLoginData: UserLoginData)
}

/*
 * Reports whether a user is signed in, as the local data source says; takes no parameters.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class CheckUserLoggedIn(private val localDataSource: LocalDataSource) : SingleUseCase<Boolean, Void?>() {

    override fun execute(params: Void?): Single<Boolean> = localDataSource.isLogged()
}

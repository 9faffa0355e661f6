/*
 * Reads the current user through LocalDataSource.myUser and never uses the network gateway;
 * callers pass null as parameters.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.users.User

class GetMyOfflineUser constructor(private val localDataSource: LocalDataSource) :
        SingleUseCase<User, Void?>() {

    override fun execute(params: Void?): Single<User> = localDataSource.myUser()

}

/*
 * Fetches the stored user id from LocalDataSource, then passes it to getUser.
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.base.SingleUseCase

/**
 * Loads the logged-in user from the server.
 */
class GetMyUser(
    private val localDataSource: LocalDataSource,
    private val usersDataSource: UsersDataSource
) : SingleUseCase<User, Void?>() {

    /**
     * The id is read eagerly, at the moment execute runs.
     */
    override fun execute(params: Void?): Single<User> = usersDataSource.getUser(localDataSource.myUserId())
}

/*
 * Makes the same profile call as GetBigUser, but takes the id from LocalDataSource.
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.base.SingleUseCase

/**
 * Loads the logged-in user's full profile.
 */
class GetMyBigUser(
    private val localDataSource: LocalDataSource,
    private val usersDataSource: UsersDataSource
) : SingleUseCase<BigUser, Void?>() {

    /**
     * myUserId() runs when execute is called, not when the Single is subscribed.
     */
    override fun execute(params: Void?): Single<BigUser> = usersDataSource.getBigUser(localDataSource.myUserId())
}

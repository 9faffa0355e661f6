/*
 * The page number comes from PagedSingleUseCase's Params and the user id from LocalDataSource.
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.base.PagedSingleUseCase
import ru.brivavia.domain.network.response.DataPage

/**
 * A page of the users the logged-in user follows.
 */
class GetMyFollowingUsers(
    private val usersDataSource: UsersDataSource,
    private val localDataSource: LocalDataSource
) : PagedSingleUseCase<DataPage<User>>() {

    /**
     * myUserId() is read on every execute call, not at subscription.
     */
    override fun execute(params: Params): Single<DataPage<User>> =
        usersDataSource.getFollowing(localDataSource.myUserId(), params.page)
}

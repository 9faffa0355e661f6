/*
 * Loads one DataPage of the users someone follows; the caller supplies userId and page, and both
 * go to getFollowing unchanged.
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.DataPage

class GetFollowingUsers(private val usersDataSource: UsersDataSource) :
    SingleUseCase<DataPage<User>, GetFollowingUsers.Params>() {

    override fun execute(params: Params): Single<DataPage<User>> = usersDataSource.getFollowing(params.userId, params.page)

    class Params(val userId: Long, val page: Int)
}

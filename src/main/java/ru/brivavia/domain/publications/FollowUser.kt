/*
 * Follows or unfollows a user through the users data source, choosing the call from needFollow.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.users.UsersDataSource

class FollowUser(private val networkGateway: UsersDataSource) :
    CompletableUseCase<FollowUser.Params>() {

    /**
     * true calls followUser and false calls unFollowUser, both with the same userId.
     */
    override fun execute(params: Params) = if (params.needFollow)
        networkGateway.followUser(params.userId)
    else networkGateway.unFollowUser(params.userId)

    class Params(
        val userId: Long,
        val needFollow: Boolean
    )
}

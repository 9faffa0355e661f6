/*
 * Loads the UserStatistics, such as the follower count, for the given userId, which goes straight
 * to getUserStats.
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.user.UserStatistics

class GetUserStats(private val usersDataSource: UsersDataSource) : SingleUseCase<UserStatistics, GetUserStats.Params>() {

    override fun execute(params: Params): Single<UserStatistics> = usersDataSource.getUserStats(params.userId)

    class Params(val userId: Long)
}

/*
 * Loads one DataPage of a user's followers; id and page go to getFollowers unchanged, so the
 * caller does the paging.
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.DataPage

class GetFollowerUsers(private val usersDataSource: UsersDataSource) :
    SingleUseCase<DataPage<User>, GetFollowerUsers.Params>() {

    override fun execute(params: Params): Single<DataPage<User>> = usersDataSource.getFollowers(params.id, params.page)

    class Params(val id: Long, val page: Int)
}

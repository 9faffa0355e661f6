/*
 * Loads one User by id through a UsersDataSource, held in a field named networkGateway, as a
 * single getUser call.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.users.User
import ru.brivavia.domain.users.UsersDataSource

class GetUser(private val networkGateway: UsersDataSource) : SingleUseCase<User, GetUser.Params>() {

    class Params(
        val userId: Long
    )

    override fun execute(params: Params): Single<User> =
        networkGateway.getUser(params.userId)

}

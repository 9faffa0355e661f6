/*
 * Loads any user's full profile by id; GetMyBigUser makes the same call with the logged-in user's
 * id.
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetBigUser(private val usersDataSource: UsersDataSource) : SingleUseCase<BigUser, GetBigUser.Params>() {

    override fun execute(params: Params): Single<BigUser> = usersDataSource.getBigUser(params.userId)

    class Params(val userId: Long)
}

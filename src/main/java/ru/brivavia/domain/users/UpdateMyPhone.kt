package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

/**
 * Sets the logged-in user's mobile phone and emits the updated user.
 */
class UpdateMyPhone(private val usersDataSource: UsersDataSource) : SingleUseCase<User, String>() {

    override fun execute(params: String): Single<User> = usersDataSource.updateMyPhone(params)
}

/*
 * Fetches the users who have the messenger installed from UsersDataSource; it takes no input, so
 * execute ignores params.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.users.User
import ru.brivavia.domain.users.UsersDataSource

class GetUsersInstalledMessenger(val usersDataSource: UsersDataSource) : SingleUseCase<List<User>, Void>() {
    override fun execute(params: Void?): Single<List<User>> =
        usersDataSource.getUsersInstalledMessenger()
}

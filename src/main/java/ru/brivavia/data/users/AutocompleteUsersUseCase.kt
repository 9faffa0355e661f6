/*
 * Use case that forwards the search string to UsersDataSource.search and returns the matching
 * users unchanged.
 */
package ru.brivavia.data.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.users.User
import ru.brivavia.domain.users.UsersDataSource

class AutocompleteUsersUseCase(private val usersDataSource: UsersDataSource) :
    SingleUseCase<List<User>, String>() {

    override fun execute(params: String): Single<List<User>> {
        return usersDataSource.search(params)
    }
}

/*
 * Loads one page of all users and converts the raw ListUsersResponse into a DataPage of domain
 * users plus its hasMore flag; a null page is passed through to the data source unchanged.
 */
package ru.brivavia.data.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.DataPage
import ru.brivavia.domain.network.response.ListUsersResponse
import ru.brivavia.domain.users.User
import ru.brivavia.domain.users.UsersDataSource

class LoadUsersUseCase(private val usersDataSource: UsersDataSource) :
    SingleUseCase<DataPage<User>, Int?>() {

    private val usersToPageMapper = { response: ListUsersResponse ->
        DataPage(
            response.users.map { it.toModel() }, response.hasMore
        )
    }

    override fun execute(params: Int?): Single<DataPage<User>> {
        return usersDataSource.getAllUsers(params).map(usersToPageMapper)
    }
}

/*
 * Sends the chosen photolayer string to the data source; the parameter is nullable, and null is
 * passed through too.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class SetPhotolayer(private val usersDataSource: UsersDataSource) : CompletableUseCase<String?>() {

    override fun execute(params: String?): Completable = usersDataSource.setPhotolayer(params)
}

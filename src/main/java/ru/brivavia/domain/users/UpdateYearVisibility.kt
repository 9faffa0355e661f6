/*
 * Passes the Boolean straight to changeYearVisibility without checking the current setting.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class UpdateYearVisibility(private val usersDataSource: UsersDataSource) : CompletableUseCase<Boolean>() {

    override fun execute(params: Boolean): Completable = usersDataSource.changeYearVisibility(params)
}

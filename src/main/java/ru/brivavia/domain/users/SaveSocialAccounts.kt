/*
 * Saves the given list of Accounts in one saveSocialAccounts call; the list is passed as it is,
 * without filtering.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class SaveSocialAccounts(private val usersDataSource: UsersDataSource) : CompletableUseCase<SaveSocialAccounts.Params>() {

    override fun execute(params: Params): Completable = usersDataSource.saveSocialAccounts(params.accounts)

    class Params(val accounts: List<Account>)
}

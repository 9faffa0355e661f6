/*
 * Confirms an email registration: the gateway turns email, url, hash and code into a value that is
 * passed to usersDataSource.getUser, and the loaded user is saved locally before the Completable
 * finishes.
 */
package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.users.UsersDataSource

class ConfirmByEmail constructor(
    private val networkGateway: AuthNetworkGateway,
    private val localDataSource: LocalDataSource,
    private val usersDataSource: UsersDataSource
) : CompletableUseCase<ConfirmByEmail.Params>() {

    override fun execute(params: Params): Completable {
        // fromSingle drops the user value, so callers see only success or the first error, and
        // saveUser runs only after both requests succeed.
        return Completable.fromSingle(
            networkGateway.tokenByConfirmedEmail(params.email, params.url, params.hash, params.code)
                .flatMap { usersDataSource.getUser(it) }
                .doOnSuccess { localDataSource.saveUser(it) }
        )
    }

    class Params(val email: String, val hash: String, val url: String, val code: String)

}

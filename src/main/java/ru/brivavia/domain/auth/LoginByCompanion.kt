/*
 * Logs in through the gateway with a network name, an optional api url, a user and a token. The
 * gateway's result is discarded, so only completion or an error reaches the caller, and nothing is
 * saved locally.
 */
package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.users.User

class LoginByCompanion constructor(private val networkGateway: AuthNetworkGateway) : CompletableUseCase<LoginByCompanion.Params>() {

    override fun execute(params: Params): Completable {
        return Completable.fromSingle(networkGateway.loginByCompanion(params.network, params.apiUrl, params.user, params.token))
    }

    class Params(val network: String, val apiUrl: String?, val user: User, val token: String)
}

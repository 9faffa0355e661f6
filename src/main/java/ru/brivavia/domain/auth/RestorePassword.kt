/*
 * Requests password restoration for an email at the given url, completing when the network gateway
 * does.
 */
package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class RestorePassword(private val networkGateway: AuthNetworkGateway): CompletableUseCase<RestorePassword.Params>() {

    override fun execute(params: Params): Completable = networkGateway.restorePassword(params.url, params.email)

    class Params(val url: String, val email: String)
}

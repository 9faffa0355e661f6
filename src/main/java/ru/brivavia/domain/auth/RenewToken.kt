/*
 * Renews the auth token through the network gateway, and the empty Params may be null.
 */
package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class RenewToken(private val networkGateway: AuthNetworkGateway) : CompletableUseCase<RenewToken.Params?>() {

    override fun execute(params: Params?): Completable = networkGateway.renewToken()

    class Params
}

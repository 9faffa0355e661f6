/*
 * Starts phone confirmation through the network gateway with a parameter string and version name,
 * emitting the returned String.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class StartConfirmPhone(private val networkGateway: AuthNetworkGateway): SingleUseCase<String, StartConfirmPhone.Params>() {

    override fun execute(params: Params): Single<String> =
            networkGateway.startConfirmPhone(params.params, params.versionName)

    class Params(val params: String, val versionName: String)
}

/*
 * Signs up an existing user through the network gateway and emits its AuthState.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class SignUpExisting(private val networkGateway: AuthNetworkGateway): SingleUseCase<AuthState, SignUpExisting.Params>() {

    override fun execute(params: Params): Single<AuthState> =
            networkGateway.signupExistingUserProcessed(params.url, params.phone, params.policyAccepted, params.versionName)

    /**
     * The field order differs from the gateway's argument order, so positional construction must
     * follow this order.
     */
    class Params(val phone: String, val policyAccepted: Boolean?, val url: String, val versionName: String)
}

/*
 * Registers a new user by passing every Params field to the network gateway and returning its
 * AuthState.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class RegisterUser(private val networkGateway: AuthNetworkGateway): SingleUseCase<AuthState, RegisterUser.Params>() {

    override fun execute(params: Params): Single<AuthState> =
            networkGateway.registerUser(params.url, params.phoneNumber, params.name, params.surname, params.position,
                    params.subdivision, params.policyAccepted, params.versionName)

    /**
     * Only position, subdivision and policyAccepted may be null.
     */
    class Params(val url: String, val phoneNumber: String, val name: String, val surname: String,
                 val position: String?, val subdivision: String?, val policyAccepted: Boolean?,
                 val versionName: String)
}

/*
 * Sends the confirmation code for the pending registration named by confirmationId to the gateway
 * at the given url, and returns the gateway's AuthState unchanged.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class ConfirmSnilsRegistration constructor(private val networkGateway: AuthNetworkGateway) :
        SingleUseCase<AuthState, ConfirmSnilsRegistration.Params>() {

    override fun execute(params: Params): Single<AuthState> {
        return networkGateway
            .confirmSnilsRegistration(params.url, params.confirmationId, params.code)
    }

    class Params(
        val url: String,
        val confirmationId: String,
        val code: String
    )
}

package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

/**
 * Accepts the agreement of a new user's registration; the server answers with the next step.
 */
class AcceptRegistrationAgreement(private val networkGateway: AuthNetworkGateway) :
        SingleUseCase<AuthState, AcceptRegistrationAgreement.Params>() {

    override fun execute(params: Params): Single<AuthState> =
            networkGateway.acceptRegistrationAgreement(params.phoneNumber, params.url)

    class Params(val phoneNumber: String, val url: String)
}

package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

/**
 * Starts registering a SNILS account for the phone; the server sends a code to it.
 */
class BeginSnilsRegistration(private val networkGateway: AuthNetworkGateway) :
        SingleUseCase<AuthState, BeginSnilsRegistration.Params>() {

    override fun execute(params: Params): Single<AuthState> = networkGateway.beginSnilsRegistration(params.phone)

    class Params(val phone: String)
}

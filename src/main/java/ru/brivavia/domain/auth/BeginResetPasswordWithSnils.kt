package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

/**
 * Starts resetting the password of the account with this SNILS login; the server sends a code to
 * the phone.
 */
class BeginResetPasswordWithSnils(private val networkGateway: AuthNetworkGateway) :
        SingleUseCase<AuthState, BeginResetPasswordWithSnils.Params>() {

    override fun execute(params: Params): Single<AuthState> =
            networkGateway.beginResetPasswordWithSnils(params.login, params.phone)

    class Params(val login: String, val phone: String)
}

package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class LoginByEmail constructor(private val networkGateway: AuthNetworkGateway) : SingleUseCase<Pair<AuthState?, HomeCodeHolder>, LoginByEmail.Params>() {

    /**
     * The first element of the pair is null when the server asks for no further step.
     * phone is optional.
     */
    override fun execute(params: Params): Single<Pair<AuthState?, HomeCodeHolder>> {
        return networkGateway.loginByLoginPassword(params.network, params.login, params.password, params.phone)
    }

    class Params(
        val network: String,
        val login: String,
        val password: String,
        val phone: String? = null
    )
}

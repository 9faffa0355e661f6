/*
 * Starts a phone login by passing the phone, policy acceptance, an optional company and the
 * version name to the gateway, and returns its AuthState unchanged.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class LoginByPhone constructor(private val networkGateway: AuthNetworkGateway) : SingleUseCase<AuthState, LoginByPhone.Params>() {

    override fun execute(params: Params): Single<AuthState> =
        networkGateway.startLoginByPhone(
            params.phone,
            params.policyAccepted,
            params.companyNetwork,
            params.versionName
        )

    /**
     * policyAccepted is nullable, so it can be left unset rather than sent as false;
     * companyNetwork defaults to null.
     */
    class Params(
        val phone: String,
        val policyAccepted: Boolean?,
        val companyNetwork: CompanyNetwork? = null,
        val versionName: String
    )
}

/*
 * Fetches usage rules: a null url asks for the updated agreement text, any other url asks for the
 * registration agreement at that url.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetAgreementText constructor(private val networkGateway: AuthNetworkGateway) :
        SingleUseCase<UsageRules, GetAgreementText.Params>() {

    override fun execute(params: Params): Single<UsageRules> {
        return if (params.url == null) networkGateway.getUpdatedAgreementText()
        else networkGateway.getRegistrationAgreementText(params.url)
    }

    class Params(val url: String?)
}

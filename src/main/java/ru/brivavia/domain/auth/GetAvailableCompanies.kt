/*
 * Asks the gateway for the companies available to the given phone number and returns that list
 * without changing it.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetAvailableCompanies constructor(private val networkGateway: AuthNetworkGateway) : SingleUseCase<List<CompanyNetwork>, GetAvailableCompanies.Params>() {

    override fun execute(params: Params): Single<List<CompanyNetwork>> {
        return networkGateway.getCompanies(params.phone)
    }

    class Params(val phone: String)
}

/*
 * Completable use case that files a complaint about a publication through
 * PublicationsNetworkGateway.sendPostComplain.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.network.requests.complain.PostComplainReason

class SendPostComplain constructor(private val networkGateway: PublicationsNetworkGateway) : CompletableUseCase<SendPostComplain.Parameters>() {
    override fun execute(params: Parameters): Completable =
        networkGateway.sendPostComplain(params.id, params.text, params.reason)

    /**
     * Params list reason before text, while the gateway takes text before reason; execute reorders
     * them by name.
     */
    class Parameters(val id: Long, val reason: PostComplainReason, val text: String)
}

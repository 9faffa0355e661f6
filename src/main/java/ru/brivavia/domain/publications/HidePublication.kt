/*
 * Sets or clears ignoring of one publication by id through the gateway; hide true or false is
 * passed as given.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class HidePublication(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<HidePublication.Params>() {

    class Params(
        val postId: Long,
        val hide: Boolean
    )

    override fun execute(params: Params): Completable =
        networkGateway.ignorePublicationById(params.postId, params.hide)

}

/*
 * Sets or clears ignoring of all publications by one user through the gateway, completing without
 * a value; hide is passed as given.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class HideAllUserPublications(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<HideAllUserPublications.Params>() {

    class Params(
        val userId: Long,
        val hide: Boolean
    )

    override fun execute(params: Params): Completable =
        networkGateway.ignoreAllUserPublications(params.userId, params.hide)

}

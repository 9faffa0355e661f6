/*
 * Deletes a publication by its post id and returns the gateway's deletePublication result as this
 * use case's Completable.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.CompletableUseCase

class DeletePublication(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<DeletePublication.Params>() {

    override fun execute(params: Params) =
        networkGateway.deletePublication(params.postId)

    class Params(val postId: Long)
}

/*
 * Loads a single Post by id from the network gateway, with an optional comments mode.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetPublication(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Post, GetPublication.Params>() {

    class Params(
        val postId: Long,
        val commentsMode: Publication.CommentsMode?
    )

    /**
     * A null commentsMode gives a null mode argument to the gateway rather than an error.
     */
    override fun execute(params: Params): Single<Post> =
        networkGateway.getPublication(params.postId, params.commentsMode?.mode)

}

/*
 * Loads a single Post by id through the gateway's plain-text variant, with an optional comments
 * mode.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetPublicationWithPlainText(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Post, GetPublicationWithPlainText.Params>() {

    class Params(
        val postId: Long,
        val commentsMode: Publication.CommentsMode?
    )

    /**
     * A null commentsMode is passed on as a null mode, the same as in GetPublication.
     */
    override fun execute(params: Params): Single<Post> =
        networkGateway.getPublicationWithPlainText(params.postId, params.commentsMode?.mode)

}

/*
 * Deletes a comment through the gateway, sending only the id read from the given Post.Comment.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.CompletableUseCase

class DeleteComment(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<DeleteComment.Params>() {
    override fun execute(params: Params) =
        networkGateway.deleteComment(params.comment.id)

    class Params(val comment: Post.Comment)
}

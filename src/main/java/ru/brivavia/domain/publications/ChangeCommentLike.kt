/*
 * Toggles a like on a comment. When params.isLiked is true the gateway's removeCommentLike is
 * called, otherwise addCommentLike, both with the comment's id.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class ChangeCommentLike(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<ChangeCommentLike.Params>() {

    override fun execute(params: Params): Completable =
        if (params.isLiked) {
            networkGateway.removeCommentLike(params.comment.id)
        } else {
            networkGateway.addCommentLike(params.comment.id)
        }


    class Params(val isLiked: Boolean, val comment: Post.Comment)
}

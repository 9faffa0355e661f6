/*
 * Toggles a post like: an already liked post has its like removed via the gateway, otherwise a
 * like is added.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class ChangePostLike(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<ChangePostLike.Params>() {

    override fun execute(params: Params): Completable =
        if (params.isLiked) networkGateway.removePostLike(params.postId)
        else networkGateway.addPostLike(params.postId)


    class Params(
        val isLiked: Boolean,
        val postId: Long
    )
}

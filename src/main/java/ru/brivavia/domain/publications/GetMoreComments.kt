/*
 * Fetches a further batch of comments by passing a load-more URL unchanged to the publications
 * network gateway and emitting it as Post.Comments.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetMoreComments(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Post.Comments, GetMoreComments.Params>() {

    class Params(val loadMoreUrl: String)

    override fun execute(params: Params): Single<Post.Comments> =
        networkGateway.getMoreComments(params.loadMoreUrl)

}

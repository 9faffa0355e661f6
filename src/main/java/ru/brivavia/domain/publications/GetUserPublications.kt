/*
 * Loads one page of a user's posts, optionally filtered by tag ids, as either a first request or a
 * load-more request.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetUserPublications(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<PostsData, GetUserPublications.Params>() {

    class Params(
        val userId: Long,
        val loadMoreUrl: String?,
        val page: Int,
        val tagIds: List<Long>?
    )

    /**
     * tagIds may be null and is passed as given in both branches. When a URL is present, userId is
     * not sent.
     */
    override fun execute(params: Params): Single<PostsData> =
        if (params.loadMoreUrl == null) {
            networkGateway.getUserPublications(params.userId, params.page, params.tagIds)
        } else {
            networkGateway.getUserPublications(params.loadMoreUrl, params.page, params.tagIds)
        }

}

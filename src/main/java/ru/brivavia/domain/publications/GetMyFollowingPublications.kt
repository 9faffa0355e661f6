/*
 * Loads one page of the following-publications feed from the network gateway, filtered by tag ids.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetMyFollowingPublications(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<PostsData, GetMyFollowingPublications.Params>() {

    class Params(
        val loadMoreUrl: String?,
        val page: Int,
        val tagIds: List<Long>
    )

    /**
     * A null loadMoreUrl makes a first request from page and tagIds. Otherwise the URL is followed
     * with the same page and tags, as in the overload of the same gateway method.
     */
    override fun execute(params: Params): Single<PostsData> =
        if (params.loadMoreUrl == null) {
            networkGateway.getMyFollowingPublications(params.page, params.tagIds)
        } else {
            networkGateway.getMyFollowingPublications(params.loadMoreUrl, params.page, params.tagIds)
        }

}

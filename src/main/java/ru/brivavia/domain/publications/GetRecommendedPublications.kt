/*
 * Loads one page of recommended posts filtered by tag ids, either as a first request or by
 * following a load-more URL.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetRecommendedPublications(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<PostsData, GetRecommendedPublications.Params>() {

    class Params(
        val loadMoreUrl: String?,
        val page: Int,
        val tagIds: List<Long>
    )

    /**
     * A non-null loadMoreUrl goes to getMoreRecommended with the page and tags. A null one starts
     * from getRecommended.
     */
    override fun execute(params: Params): Single<PostsData> =
        params.loadMoreUrl?.let { networkGateway.getMoreRecommended(it, params.page, params.tagIds) }
            ?: networkGateway.getRecommended(params.page, params.tagIds)

}

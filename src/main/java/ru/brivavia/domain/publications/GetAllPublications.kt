/*
 * Loads a page of publications filtered by tag ids, choosing between two getAllPublications calls
 * depending on whether a load-more URL is present.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class GetAllPublications(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<PostsData, GetAllPublications.Params>() {
    override fun execute(params: Params) =
        if (params.loadMoreUrl == null)
            networkGateway.getAllPublications(
                page = params.page,
                tagIds = params.tagIds
            )
        else networkGateway.getAllPublications(
            page = params.page,
            loadMoreUrl = params.loadMoreUrl,
            tagIds = params.tagIds
        )


    class Params(
        val loadMoreUrl: String?,
        val page: Int,
        val tagIds: List<Long>
    )
}

/*
 * Loads group publications page by page: without a loadMoreUrl it queries by userId and page,
 * otherwise it calls getMoreGroupPublications with the URL and ignores userId.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class GetGroupPublications(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<PostsData, GetGroupPublications.Params>() {

    override fun execute(params: Params) =
        if (params.loadMoreUrl == null) networkGateway.getGroupPublications(params.userId, params.page)
        else networkGateway.getMoreGroupPublications(params.loadMoreUrl, params.page)

    class Params(val userId: Long, val loadMoreUrl: String?, val page: Int)
}

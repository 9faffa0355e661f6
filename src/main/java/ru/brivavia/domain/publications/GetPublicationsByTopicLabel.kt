/*
 * Loads posts for a topic label one page at a time, starting from the label and continuing from a
 * load-more URL.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetPublicationsByTopicLabel(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<PostsData, GetPublicationsByTopicLabel.Params>() {

    class Params(
        val label: String,
        val loadMoreUrl: String?,
        val page: Int
    )

    /**
     * The label is sent only on the first request. When loadMoreUrl is set, only the URL and page
     * reach getMorePublicationsByTopicLabel, so the label is ignored then.
     */
    override fun execute(params: Params): Single<PostsData> =
        if (params.loadMoreUrl == null) {
            networkGateway.getPublicationsByTopicLabel(params.label, params.page)
        } else {
            networkGateway.getMorePublicationsByTopicLabel(params.loadMoreUrl, params.page)
        }

}

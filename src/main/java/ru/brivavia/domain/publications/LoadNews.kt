/*
 * Loads one page of news, either as a first request from the page number or by following a
 * load-more URL.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class LoadNews(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<PostsData, LoadNews.Params>() {

    class Params(
        val loadMoreUrl: String?,
        val page: Int
    )

    /**
     * The elvis branch calls loadNews only when loadMoreUrl is null.
     */
    override fun execute(params: Params): Single<PostsData> =
        params.loadMoreUrl?.let { networkGateway.loadMoreNews(it, params.page) }
            ?: networkGateway.loadNews(params.page)

}

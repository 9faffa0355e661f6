/*
 * Loads a wiki page over the REST API and turns the response into the domain Wiki model. loadWiki
 * wraps the service call with RestApi.prepareRequest, maps the result through toModel and
 * subscribes on the io scheduler.
 */
package ru.brivavia.data.wiki

import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.WikiService
import ru.brivavia.domain.files.Wiki
import ru.brivavia.domain.network.response.files.WikiObjectResponse
import ru.brivavia.domain.wiki.WikiNetworkGateway

/**
 * Copies the nested wiki object's fields into Wiki in constructor order.
 */
fun WikiObjectResponse.toModel(): Wiki {
    return with(wiki) {
        Wiki(id, name, webUrl, url, bodyHtml)
    }
}

class WikiNetworkApi(
    private val rxSchedulers: RxSchedulers
) : WikiNetworkGateway {
    private val wikiService = RestApi.createService(WikiService::class.java)

    override fun loadWiki(wikiId: Long): Single<Wiki> {
        return RestApi.prepareRequest(wikiService.getWiki(wikiId))
                .map { it.toModel() }
                .subscribeOn(rxSchedulers.io)
    }
}

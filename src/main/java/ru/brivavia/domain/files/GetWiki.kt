/*
 * Loads a Wiki by id through WikiNetworkGateway rather than the files repository, even though the
 * class sits in the files package.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.wiki.WikiNetworkGateway

class GetWiki(private val wikiNetworkGateway: WikiNetworkGateway): SingleUseCase<Wiki, GetWiki.Params>() {

    class Params(val wikiId: Long)

    override fun execute(params: Params): Single<Wiki> {
        return wikiNetworkGateway.loadWiki(params.wikiId)
    }
}

/*
 * Fetches the list of HeadTag values from the gateway, and the empty Params class carries nothing
 * that execute reads.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.publications.HeadTag

class GetHeadTags(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<List<HeadTag>, GetHeadTags.Params>() {
    override fun execute(params: Params) =
        networkGateway.getHeadTags()


    class Params
}

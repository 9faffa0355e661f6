package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.publications.HeadTag

/**
 * Yields the head tag list; the request takes nothing from Params.
 */
class GetHeadTags(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<GetHeadTags.Params, List<HeadTag>>() {
    override fun execute(params: Params) =
        networkGateway.getHeadTags()


    class Params
}

/*
 * Fetches one page of users who voted for one option of a message, emitting their short info with
 * a Boolean.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.publications.PostResponse

class GetVotingDetails(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Pair<List<PostResponse.ShortUserInfo>, Boolean>, GetVotingDetails.Params>() {

    class Params(val messageId: Long, val optionIndex: Int, val page: Int)

    /**
     * The gateway's pair is passed through unchanged. What the Boolean means is decided by
     * getVotedUserDetails.
     */
    override fun execute(params: Params): Single<Pair<List<PostResponse.ShortUserInfo>, Boolean>> =
        networkGateway.getVotedUserDetails(params.messageId, params.optionIndex, params.page)

}

/*
 * Sends the list of voted option indexes for poll post id to
 * PublicationsNetworkGateway.updateVotedOptions and emits the Post.PollData that call returns.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class UpdateVotedOptions constructor(private val networkGateway: PublicationsNetworkGateway) : SingleUseCase<Post.PollData, UpdateVotedOptions.Params>() {
    override fun execute(params: Params): Single<Post.PollData> =
        networkGateway.updateVotedOptions(params.id, params.votedOptions)

    class Params(val id: Long, val votedOptions: List<Int>)
}

/*
 * Use case that adds an option to a post's poll via PublicationsNetworkGateway.addOption, emitting
 * the updated Post.PollData from the gateway's Single.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class AddOption(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Post.PollData, AddOption.Params>() {

    override fun execute(params: Params): Single<Post.PollData> =
        networkGateway.addOption(params.postId, params.option)


    class Params(
        val postId: Long,
        val option: String
    )
}

/*
 * Use case that sends a post id and option text through PublicationsNetworkGateway.addOldOption
 * and returns the resulting Completable.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class AddOldOption(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<AddOldOption.Params>() {

    override fun execute(params: Params): Completable =
        networkGateway.addOldOption(params.postId, params.option)


    class Params(
        val postId: Long,
        val option: String
    )
}

/*
 * Reposts an existing post: execute forwards the text, shared post id, group id and optional user
 * ids to the gateway's Completable.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.CompletableUseCase

class CreateRepostPublication(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<CreateRepostPublication.Params>() {
    override fun execute(params: Params) = networkGateway.createRepostPublication(
        text = params.text,
        sharedPostId = params.sharedPostId,
        groupId = params.groupId,
        assignToUserIds = params.assignToUserIds
    )

    /**
     * groupId is non-nullable here, and assignToUserIds defaults to null.
     */
    class Params(
        val text: String,
        val sharedPostId: Long,
        val groupId: Long,
        val assignToUserIds: List<String>? = null
    )
}

/*
 * Posts a badge publication: the badge id, text and the list of user ids to assign are passed
 * directly to the gateway's createBadgePublication.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class CreateBadgePublicationUseCase(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<CreateBadgePublicationUseCase.Params>() {

    override fun execute(params: Params): Completable =
        networkGateway.createBadgePublication(params.badgeId, params.text, params.assignToUserIds)


    class Params(
        val badgeId: Long,
        val text: String,
        val assignToUserIds: List<String>
    )
}

/*
 * Creates an announcement by passing the params' fields unchanged to the gateway's
 * createAnnouncement, whose Single result is a Long. groupId is nullable, so the call may carry no
 * group, while the attachments go as a list of ids and the preview as a string.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class CreateAnnouncementUseCase(private val networkGateway: PublicationsNetworkGateway) :

    SingleUseCase<Long, CreateAnnouncementUseCase.Params>() {

    class Params(
        val groupId: Long?,
        val title: String,
        val text: String,
        val attachIds: List<String>,
        val previewImage: String
    )

    override fun execute(params: CreateAnnouncementUseCase.Params): Single<Long> {
        return networkGateway.createAnnouncement(
            params.groupId,
            params.title,
            params.text,
            params.attachIds,
            params.previewImage
        )
    }
}

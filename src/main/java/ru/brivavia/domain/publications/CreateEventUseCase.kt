/*
 * Creates an event: execute hands each Params field by name to the gateway's createEvent and
 * returns its result as this use case's Single of Long.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class CreateEventUseCase(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Long, CreateEventUseCase.Params>() {
    override fun execute(params: Params) = networkGateway.createEvent(
        title = params.title,
        text = params.text,
        place = params.place,
        date = params.date,
        duration = params.duration,
        groupId = params.groupId,
        fileIds = params.fileIds
    )

    /**
     * groupId and fileIds are nullable and go to the gateway unchanged.
     */
    class Params(
        val title: String,
        val text: String,
        val place: String,
        val date: String,
        val duration: Long,
        val groupId: Long?,
        val fileIds: List<String>?
    )
}

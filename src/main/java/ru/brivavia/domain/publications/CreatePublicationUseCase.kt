/*
 * Creates a plain publication: execute passes groupId, text and attachmentIds to the gateway's
 * createPublication and returns its Single of Long.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class CreatePublicationUseCase(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Long, CreatePublicationUseCase.Params>() {
    override fun execute(params: Params) = networkGateway.createPublication(
        groupId = params.groupId,
        text = params.text,
        attachmentIds = params.attachmentIds
    )

    /**
     * attachmentIds defaults to null when omitted.
     */
    class Params(
        val groupId: Long?,
        val text: String,
        val attachmentIds: List<String>? = null
    )
}

/*
 * Creates a poll: execute forwards the Params fields by name to the gateway's createPoll and
 * returns its result as a Single of Long.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class CreatePollUseCase(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Long, CreatePollUseCase.Params>() {

    override fun execute(params: Params) = networkGateway.createPoll(
        text = params.text,
        questionOptions = params.questionOptions,
        groupId = params.groupId,
        allowUserAddOption = params.allowUserAddOption,
        fileIds = params.fileIds,
        isAnon = params.isAnon,
        useMultipleOptions = params.useMultipleOptions
    )

    /**
     * allowUserAddOption, groupId and fileIds are nullable and forwarded as given, while isAnon
     * and useMultipleOptions must be supplied by the caller.
     */
    class Params(
        val text: String,
        val questionOptions: List<String>,
        val groupId: Long?,
        val allowUserAddOption: Boolean?,
        val fileIds: List<String>?,
        val isAnon: Boolean,
        val useMultipleOptions: Boolean
    )
}

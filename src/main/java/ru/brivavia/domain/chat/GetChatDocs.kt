/*
 * Loads one page of a chat's attachments as Docs. The chat id, types, page and page size go
 * unchanged to the message data source.
 */
package ru.brivavia.domain.chat

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.files.Docs
import ru.brivavia.domain.messenger.MessageDataSource

/**
 * The attachments of one chat as docs, page by page.
 */
class GetChatDocs(private val messageDataSource: MessageDataSource) : SingleUseCase<Docs, GetChatDocs.Parameters>() {

    class Parameters(val chatId: Long, val types: List<String>, val page: Int, val count: Int)

    override fun execute(params: Parameters): Single<Docs> =
        messageDataSource.getChatDocs(params.chatId, params.types, params.page, params.count)
}

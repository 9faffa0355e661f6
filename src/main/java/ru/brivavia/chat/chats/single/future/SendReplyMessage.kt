/*
 * Sends a reply in three steps: it uploads the attached files, validates the message against the
 * uploaded ids, and then asks MessageDataSource to post the text as a quote of quoteMessageId.
 */
package ru.brivavia.chat.chats.single.future

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.chat.chats.single.future.message.ReplyFutureMessage
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.message.MessageModel

/**
 * Like SendTextMessage, but sends the text as a quote of another message.
 */
class SendReplyMessage @Inject constructor(
    private val helper: SendMessageHelper,
    private val messageDataSource: MessageDataSource
) : SendMessageStrategy<ReplyFutureMessage> {

    /**
     * A failed upload fails the whole Single before validation.
     */
    override fun send(message: ReplyFutureMessage): Single<MessageModel> =
        helper.uploadFiles(message).flatMap { files ->
            val fileIds = files.map { it.id }
            // The reply request is subscribed only after validation completes, so a message with
            // neither text nor files ends with InvalidFutureMessage. A null text is sent as an
            // empty string.
            helper.validateMessage(message, fileIds).andThen(
                messageDataSource.replyMessage(
                    message.quoteMessageId, message.chatId, message.text.orEmpty(), fileIds, message.payload
                )
            )
        }
}

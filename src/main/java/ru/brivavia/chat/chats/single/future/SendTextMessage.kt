/*
 * Sends a text message with its attached files, chaining the upload, the validation and the send
 * request into one Single.
 */
package ru.brivavia.chat.chats.single.future

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.chat.chats.single.future.message.TextFutureMessage
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.message.MessageModel

/**
 * Uploads the attached files first, then sends the text with the ids of the uploaded files.
 */
class SendTextMessage @Inject constructor(
    private val helper: SendMessageHelper,
    private val messageDataSource: MessageDataSource
) : SendMessageStrategy<TextFutureMessage> {

    /**
     * An upload error ends the Single before validation runs.
     */
    override fun send(message: TextFutureMessage): Single<MessageModel> =
        helper.uploadFiles(message).flatMap { files ->
            val fileIds = files.map { it.id }
            // sendMessage is subscribed only once validation completes, with the uploaded file
            // ids. A null text becomes "".
            helper.validateMessage(message, fileIds)
                .andThen(messageDataSource.sendMessage(message.chatId, message.text.orEmpty(), fileIds, message.payload))
        }
}

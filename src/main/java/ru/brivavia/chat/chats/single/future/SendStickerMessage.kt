/*
 * Sends a sticker message with a single data source call.
 */
package ru.brivavia.chat.chats.single.future

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.chat.chats.single.future.message.StickerFutureMessage
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.message.MessageModel

/**
 * Needs no SendMessageHelper, since a sticker has no files or text to upload or check.
 */
class SendStickerMessage @Inject constructor(
    private val messageDataSource: MessageDataSource
) : SendMessageStrategy<StickerFutureMessage> {

    /**
     * Only the sticker's id, the chat and the payload are sent. The Single yields the stored
     * message.
     */
    override fun send(message: StickerFutureMessage): Single<MessageModel> =
        messageDataSource.sendSticker(message.sticker.id, message.chatId, message.payload)
}

package ru.brivavia.chat.chats.single.future.message

/**
 * A text message that quotes the message quoteMessageId.
 */
class ReplyFutureMessage(
    chatId: Long,
    payload: String,
    text: String?,
    filePaths: List<String>?,
    val quoteMessageId: Long
) : TextFutureMessage(chatId, payload, text, filePaths)

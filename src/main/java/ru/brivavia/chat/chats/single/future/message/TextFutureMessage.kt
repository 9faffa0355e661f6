package ru.brivavia.chat.chats.single.future.message

/**
 * A text message not yet sent, with the local paths of the files to attach (null or empty for
 * none).
 */
open class TextFutureMessage(
    chatId: Long,
    payload: String,
    val text: String?,
    val filePaths: List<String>?
) : FutureMessage(chatId, payload)

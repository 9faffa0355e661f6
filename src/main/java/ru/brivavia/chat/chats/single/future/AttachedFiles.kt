package ru.brivavia.chat.chats.single.future

import ru.brivavia.chat.chats.single.future.message.TextFutureMessage
import ru.brivavia.domain.messenger.message.MessageFiles
import ru.brivavia.domain.publications.Attachment

/**
 * Local file paths as files to upload.
 */
fun List<String>.toMessageFiles(): MessageFiles = MessageFiles(map { Attachment(it) })

/**
 * The files of a chat message to upload. Videos among them are marked, so they take the chat
 * video upload.
 */
fun getAttachedFiles(message: TextFutureMessage): MessageFiles =
    message.filePaths.orEmpty().toMessageFiles().apply {
        data.forEach { it.isVideoFromFile = it.isVideo }
    }

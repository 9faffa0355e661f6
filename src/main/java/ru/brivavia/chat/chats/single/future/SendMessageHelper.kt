/*
 * Declares the two steps that the text and reply strategies run before sending: uploading the
 * attached files, then checking that the message has something to send.
 */
package ru.brivavia.chat.chats.single.future

import io.reactivex.Completable
import io.reactivex.Single

import ru.brivavia.chat.chats.single.future.message.TextFutureMessage
import ru.brivavia.domain.files.FileInfo

interface SendMessageHelper {

    /**
     * Fails with InvalidFutureMessage when there is nothing to send.
     */
    fun validateMessage(futureMessage: TextFutureMessage, fileIds: List<String>): Completable

    /**
     * The ids of the returned FileInfo objects are what the strategies pass to validateMessage and
     * then to the send request.
     */
    fun uploadFiles(message: TextFutureMessage): Single<List<FileInfo>>
}

/*
 * Validates an outgoing text message and uploads its attached files through the injected
 * UploadFiles use case. When the upload fails, it prunes the message's own path list in place and
 * then re-emits the original error.
 */
package ru.brivavia.chat.chats.single.future

import android.text.TextUtils
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import javax.inject.Inject
import ru.brivavia.chat.chats.single.future.message.InvalidFutureMessage
import ru.brivavia.chat.chats.single.future.message.TextFutureMessage
import ru.brivavia.domain.files.FileInfo
import ru.brivavia.domain.files.UploadFiles
import timber.log.Timber

class SendMessageHelperImpl @Inject constructor(
    val uploadFiles: UploadFiles
) : SendMessageHelper {

    /**
     * Fails only when the text is null or empty and there are no file ids; text alone or files
     * alone is enough.
     */
    override fun validateMessage(futureMessage: TextFutureMessage, fileIds: List<String>): Completable {
        return Completable.fromAction {
            if (TextUtils.isEmpty(futureMessage.text) && fileIds.isEmpty()) throw InvalidFutureMessage()
        }
    }

    override fun uploadFiles(message: TextFutureMessage): Single<List<FileInfo>> {
        Timber.i("Uploading messages: ${message.filePaths?.toString()}")
        return uploadFiles.execute(UploadFiles.Params(getAttachedFiles(message), true)).onErrorResumeNext { error ->
            removeIncorrectPaths(message)
            Single.error(error)
        }
    }

    // Drops paths that point to missing or empty files.
    private fun removeIncorrectPaths(message: TextFutureMessage) {
        (message.filePaths as ArrayList<String>).apply {
            // Bad paths are gathered with toList before removal, because removing entries while
            // the sequence is still reading this list would break iteration.
            asSequence()
                .map { File(it) to it }
                .filterNot { (file, _) -> file.exists() && file.length() != 0L }
                .toList()
                .forEach { (_, path) -> remove(path) }
        }
    }
}

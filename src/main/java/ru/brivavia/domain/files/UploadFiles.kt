/*
 * Uploads the files described by a MessageFiles value and emits their FileInfo list, handing the
 * whole job to the repository.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.messenger.message.MessageFiles

class UploadFiles @Inject constructor(
    val filesNetworkRepository: FilesNetworkRepository
): SingleUseCase<List<FileInfo>, UploadFiles.Params>() {

    /**
     * isFromChat defaults to false and is passed through unchanged to uploadFiles.
     */
    class Params(val filePaths: MessageFiles, val isFromChat: Boolean = false)

    override fun execute(params: Params): Single<List<FileInfo>> {
        return filesNetworkRepository.uploadFiles(params.filePaths, params.isFromChat)
    }
}

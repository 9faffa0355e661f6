/*
 * Requests a temporary link string for a file from the repository, forwarding the file id and a
 * nullable IP unchanged.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GetTempFileLink(val filesNetworkRepository: FilesNetworkRepository) : SingleUseCase<String, GetTempFileLink.Params>() {

    class Params(val fileId: String, val ip: String?)

    override fun execute(params: Params): Single<String> {
        return filesNetworkRepository.getTempLink(params.fileId, params.ip)
    }
}

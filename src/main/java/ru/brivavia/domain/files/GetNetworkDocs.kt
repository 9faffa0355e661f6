/*
 * Loads one page of Docs for a folder by passing the folder id and page, both nullable, straight
 * to the repository's getNetworkDocs.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GetNetworkDocs(private val filesNetworkRepository: FilesNetworkRepository) : SingleUseCase<Docs, GetNetworkDocs.Params>() {

    class Params(val parentFolderId: Long?, val page: Int?)

    override fun execute(params: Params): Single<Docs> {
        return filesNetworkRepository.getNetworkDocs(params.parentFolderId, params.page)
    }
}

/*
 * Loads one page of a given user's Docs, optionally inside a folder; userId is required, while
 * folder and page may be null and go to getUserDocs as they are.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GetUserDocs(private val filesNetworkRepository: FilesNetworkRepository) : SingleUseCase<Docs, GetUserDocs.Params>() {

    class Params(val parentFolderId: Long?, val userId: Long, val page: Int?)

    override fun execute(params: Params): Single<Docs> {
        return filesNetworkRepository.getUserDocs(params.parentFolderId, params.userId, params.page)
    }
}

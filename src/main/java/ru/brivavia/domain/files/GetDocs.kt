/*
 * Fetches a page of Docs from the files repository, choosing the request by the runtime type of
 * the params passed to execute.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GetDocs(private val filesNetworkRepository: FilesNetworkRepository) : SingleUseCase<Docs, GetDocs.BaseParams>() {

    open class BaseParams

    class Params(val parentFolderId: Long?, val groupId: Long?, val page: Int? = null) : BaseParams()

    class ParamsForLoadMore(val loadMoreUrl: String) : BaseParams()

    override fun execute(params: BaseParams): Single<Docs> {
        /**
         * Params lists by folder, group and optional page, and ParamsForLoadMore follows
         * loadMoreUrl through getMoreDocs; any other BaseParams subtype throws
         * IllegalArgumentException when execute is called, before any Single exists.
         */
        return when (params) {
            is Params -> filesNetworkRepository.getDocs(params.parentFolderId, params.groupId, params.page)
            is ParamsForLoadMore -> filesNetworkRepository.getMoreDocs(params.loadMoreUrl)
            else -> throw IllegalArgumentException("Unknown type of GetDocs.BaseParams")
        }
    }
}

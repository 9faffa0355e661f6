/*
 * One page of DocResponse entries together with their parent folder id.
 */
package ru.brivavia.domain.network.response.files

import com.google.gson.annotations.SerializedName

import ru.brivavia.domain.network.response.BaseResponse

/**
 * parentFolderId may be null, and loadMoreUrl, when present, is the address of the next page.
 */
class DocsResponse(
    @SerializedName("parent_folder_id")
    val parentFolderId: Long?,
    val docs: List<DocResponse>,
    @SerializedName("load_more_url")
    val loadMoreUrl: String?
) : BaseResponse()

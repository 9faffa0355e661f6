/*
 * Body for an ordinary post; groupId and the file ids string may be null.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class CreatePublicationRequest(
    @SerializedName("group_id")
    val groupId: Long?,
    val text: String,
    @SerializedName("file_ids")
    val fileIds: String?
)

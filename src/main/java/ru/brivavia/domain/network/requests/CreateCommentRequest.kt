/*
 * Body for a comment on targetId; the attachment ids are one optional string.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class CreateCommentRequest(
    @SerializedName("target_id")
    val targetId: Long,
    val text: String,
    @SerializedName("attachment_ids")
    val attachmentIds: String?
)

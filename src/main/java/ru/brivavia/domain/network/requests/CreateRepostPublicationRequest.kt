/*
 * Body for sharing post sharedPostId into the target given by targetType and targetId, with the
 * user's own text and optional files.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class CreateRepostPublicationRequest(
    val text: String,
    @SerializedName("target_type")
    val targetType: String,
    @SerializedName("target_id")
    val targetId: Long,
    @SerializedName("shared_post_id")
    val sharedPostId: Long,
    @SerializedName("file_ids")
    val fileIds: String?
)

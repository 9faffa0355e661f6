/*
 * Body for creating an announcement with title, text, attachment ids and preview image; groupId
 * may be null.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class CreateAnnouncementRequest(
    @SerializedName("group_id")
    val groupId: Long?,
    val title: String,
    val text: String,
    @SerializedName("attach_ids")
    val attachIds: List<String>,
    @SerializedName("preview_image")
    val previewImage: String
)

package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

/**
 * title is sent only when an announcement is edited.
 */
class EditPublicationRequest(
    @SerializedName("post_id")
    val postId: Long,
    val text: String,
    val title: String? = null
)

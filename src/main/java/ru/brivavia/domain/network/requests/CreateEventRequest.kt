package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

/**
 * duration is in minutes.
 */
class CreateEventRequest(
    val title: String,
    val text: String,
    val place: String,
    val date: String,
    val duration: Long,
    @SerializedName("group_id")
    val groupId: Long?,
    @SerializedName("file_ids")
    val fileIds: List<String>?
)

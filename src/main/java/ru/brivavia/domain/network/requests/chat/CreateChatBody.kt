package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

/**
 * Opens a one-to-one chat with userId by sending it the first message.
 */
class CreateChatBody(
    val message: String,
    @SerializedName("user_id") val userId: Long,
    @SerializedName("file_ids") val fileIds: List<String>?,
    val payload: String
)

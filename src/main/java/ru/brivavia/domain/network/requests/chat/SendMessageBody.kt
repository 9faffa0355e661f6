package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

/**
 * payload is the sender's own id for the message, so the copy the hub echoes back can be matched
 * with the one being sent.
 */
class SendMessageBody(
    @SerializedName("chain_id") val chainId: Long,
    val message: String,
    @SerializedName("file_ids") val fileIds: List<String>,
    val payload: String
)

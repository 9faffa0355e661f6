package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

/**
 * Sent to delete messages, and received from the hub when messages of a chain were deleted.
 */
class DeleteMessagesBody(
    @SerializedName("chain_id") val chainId: Long,
    @SerializedName("message_ids") val messageIds: List<Long>
)

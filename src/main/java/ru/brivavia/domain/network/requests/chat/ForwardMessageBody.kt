package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

/**
 * Forwards the messages with ids forwards into chainId, with an optional text of its own.
 */
class ForwardMessageBody(
    @SerializedName("chain_id") val chainId: Long,
    val payload: String,
    val message: String?,
    val forwards: List<Long>?
)

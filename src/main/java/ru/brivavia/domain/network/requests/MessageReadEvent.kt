package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

/**
 * Hub event: user userId has read chain chainId.
 */
class MessageReadEvent(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("chain_id") val chainId: Long
)

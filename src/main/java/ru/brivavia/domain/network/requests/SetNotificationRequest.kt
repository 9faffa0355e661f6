/*
 * Mutes or unmutes the notifications of chat chainId.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class SetNotificationRequest(
    val muted: Boolean,
    @SerializedName("chain_id") val chainId: Long
)

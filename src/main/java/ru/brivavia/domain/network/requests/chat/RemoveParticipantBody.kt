/*
 * Body removing the listed users from chat chainId.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class RemoveParticipantBody(
    @SerializedName("chain_id") val chainId: Long,
    @SerializedName("user_ids") val userIds: List<Long>
)

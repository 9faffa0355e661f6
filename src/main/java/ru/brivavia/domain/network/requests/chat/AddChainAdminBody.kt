/*
 * Body making user userId an admin of chat chainId.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class AddChainAdminBody(
    @SerializedName("chain_id") val chainId: Long,
    @SerializedName("user_id") val userId: Long
)

/*
 * Body giving chat chainId a new title.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class RenameChatBody(
    val title: String,
    @SerializedName("chain_id") val chainId: Long
)

/*
 * Body posting sticker stickerId to chat chainId; payload works as in SendMessageBody.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class SendStickerBody(
    @SerializedName("sticker_id") val stickerId: Long,
    @SerializedName("chain_id") val chainId: Long,
    val payload: String
)

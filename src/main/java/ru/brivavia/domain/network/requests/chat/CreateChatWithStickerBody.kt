/*
 * Body that opens a chat with userId by sending sticker stickerId.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class CreateChatWithStickerBody(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("sticker_id") val stickerId: Long,
    val payload: String
)

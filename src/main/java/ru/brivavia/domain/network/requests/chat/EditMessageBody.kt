/*
 * Body replacing the text of message messageId.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class EditMessageBody(
    @SerializedName("message_id") val messageId: Long,
    val message: String
)

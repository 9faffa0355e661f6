package ru.brivavia.domain.messenger.message

import com.google.gson.annotations.SerializedName

/**
 * Tells the server which bot button of message messageId was tapped; the answer is the message
 * this sends to the chat.
 */
class ActivatedButtonRequest(
    @SerializedName("chain_id") val chainId: Long,
    @SerializedName("message_id") val messageId: Long,
    val text: String,
    val payload: String
)

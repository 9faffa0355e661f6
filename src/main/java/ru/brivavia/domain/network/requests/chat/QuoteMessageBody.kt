/*
 * Body sending message into chat chainId as a reply quoting message quoteMessageId.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class QuoteMessageBody(
    @SerializedName("quote_message_id") val quoteMessageId: Long,
    @SerializedName("chain_id") val chainId: Long,
    val message: String,
    val payload: String
)

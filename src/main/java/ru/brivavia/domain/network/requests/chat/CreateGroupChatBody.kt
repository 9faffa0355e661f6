/*
 * Body creating a titled chat with the listed users.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class CreateGroupChatBody(
    @SerializedName("user_ids") val userIds: List<Long>,
    val payload: String,
    val title: String
)

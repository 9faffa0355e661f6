/*
 * Response listing a chat's members, where SerializedName maps the users key to chatUsers.
 */
package ru.brivavia.domain.network.response.chat

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.domain.network.response.BaseResponse

class ChatUserResponse(
    @SerializedName("users") val chatUsers: List<ChatUser>
) : BaseResponse()

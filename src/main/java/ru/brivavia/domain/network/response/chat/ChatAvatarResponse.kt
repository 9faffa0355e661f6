/*
 * Response that carries a chat's avatar URL, read from the chain_avatar_large key.
 */
package ru.brivavia.domain.network.response.chat

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * photo is null when the reply has no avatar value.
 */
class ChatAvatarResponse(
    @SerializedName("chain_avatar_large") val photo: String?
) : BaseResponse()

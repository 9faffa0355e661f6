/*
 * Chat settings flag read from is_editable, and the class does not extend BaseResponse.
 */
package ru.brivavia.domain.network.response.chat

import com.google.gson.annotations.SerializedName

class ChatSettingsResponse(
    @SerializedName("is_editable") val isEditable: Boolean
)

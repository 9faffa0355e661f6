/*
 * Body setting the is_editable flag of chat chainId.
 */
package ru.brivavia.domain.network.requests.chat

import com.google.gson.annotations.SerializedName

class EditableChatBody(
    @SerializedName("is_editable") val isEditable: Boolean,
    @SerializedName("chain_id") val chainId: Long
)

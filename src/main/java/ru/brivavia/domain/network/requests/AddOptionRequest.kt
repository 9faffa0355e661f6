/*
 * Request body adding an option to message id, sent as message_id.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class AddOptionRequest(
    @SerializedName("message_id")
    val id: Long,
    val option: String
)

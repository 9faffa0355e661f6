package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

/**
 * isVisible true shows the mobile phone to other users.
 */
class SetPhoneVisibilityRequest(
    @SerializedName("is_visible")
    val isVisible: Boolean
)

/*
 * Gson maps the JSON key confirm_id into the non-null confirmId property.
 */
package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName

class ConfirmLoginResponse(
    @SerializedName("confirm_id")
    val confirmId: String
) : BaseAuthResponse()

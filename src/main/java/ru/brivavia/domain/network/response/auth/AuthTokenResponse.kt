/*
 * Gson fills nextStep from the JSON key next_step; token and nextStep may both be null.
 */
package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

class AuthTokenResponse(
    val token: TokenResponse?,
    @SerializedName("next_step")
    val nextStep: String?,
) : BaseResponse()

/*
 * Response that reports whether the captcha answer was accepted, nested under data.
 */
package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * Whether the captcha was answered right.
 */
class ResolveCaptchaResponse(val data: Data) : BaseResponse() {

    /**
     * The is_confirmed JSON key maps to isConfirmed through SerializedName.
     */
    class Data(
        @SerializedName("is_confirmed")
        val isConfirmed: Boolean
    )
}

package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName

/**
 * A captcha picture (PNG in base64) and the url its answer goes to.
 */
class Captcha(
    @SerializedName("confirmation_url")
    val confirmationUrl: String,
    @SerializedName("base64_image")
    val base64Image: String
)

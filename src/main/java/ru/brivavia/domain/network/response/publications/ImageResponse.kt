/*
 * One image given as four size URLs: ultrasmall, small, medium and large.
 */
package ru.brivavia.domain.network.response.publications

import com.google.gson.annotations.SerializedName

/**
 * Each URL may be null and is mapped from its url_* key.
 */
class ImageResponse(
    @SerializedName("url_ultrasmall")
    val urlUltrasmall: String?,
    @SerializedName("url_small")
    val urlSmall: String?,
    @SerializedName("url_medium")
    val urlMedium: String?,
    @SerializedName("url_large")
    val urlLarge: String?
)

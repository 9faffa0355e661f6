/*
 * Describes one sticker as Gson reads it, with its set id and nullable normal and large image
 * URLs.
 */
package ru.brivavia.domain.messenger

import com.google.gson.annotations.SerializedName

data class Sticker(
    @SerializedName("id") val id: Long,
    @SerializedName("set_id") val setId: Long,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("image_url_large") val largeImageUrl: String?
    )

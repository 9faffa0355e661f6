package ru.brivavia.domain.messenger

import com.google.gson.annotations.SerializedName

/**
 * Groups one set's stickers with its id and optional title, as Gson reads them.
 */
data class StickerSet(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String?,
    @SerializedName("stickers") val stickers: List<Sticker>
    )

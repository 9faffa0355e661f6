/*
 * Response listing sticker sets, where SerializedName maps the sticker_sets JSON key to
 * stickerSets.
 */
package ru.brivavia.domain.network.response.chat

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.messenger.StickerSet
import ru.brivavia.domain.network.response.BaseResponse

class StickerSetsResponse(
    @SerializedName("sticker_sets") val stickerSets: List<StickerSet>
) : BaseResponse()

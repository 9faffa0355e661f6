/*
 * Response listing the Sticker items under the stickers key.
 */
package ru.brivavia.domain.network.response.chat

import ru.brivavia.domain.messenger.Sticker
import ru.brivavia.domain.network.response.BaseResponse

class StickersResponse(val stickers: List<Sticker>) : BaseResponse()

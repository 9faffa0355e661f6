/*
 * Reply listing chat attachments, plus an optional Additional block, with status from
 * BaseResponse.
 */
package ru.brivavia.domain.network.requests.chat

import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.chat.Additional

class ChatAttachmentsResponse(
    val data: List<MessagesAttachment>,
    val additional: Additional?
) : BaseResponse()

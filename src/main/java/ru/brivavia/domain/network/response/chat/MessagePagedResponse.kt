/*
 * One page of messages, where additional.loadMoreUrl gives the next page and either field may be
 * null.
 */
package ru.brivavia.domain.network.response.chat

import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.network.response.BaseResponse

class MessagePagedResponse(
    val data: List<MessageModel>?,
    val additional: Additional?
) : BaseResponse()

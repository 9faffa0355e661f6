/*
 * One page of chats, where additional carries the next page URL and either field may be null.
 */
package ru.brivavia.domain.network.response.chat

import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.network.response.BaseResponse

class ChatPagedResponse(
    val data: List<ChatModel>?,
    val additional: Additional?
) : BaseResponse()

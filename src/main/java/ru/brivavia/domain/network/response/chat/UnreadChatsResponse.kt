package ru.brivavia.domain.network.response.chat

import ru.brivavia.domain.network.response.BaseResponse

/**
 * The ids of the chats that have unread messages.
 */
class UnreadChatsResponse(val data: List<Long>) : BaseResponse()

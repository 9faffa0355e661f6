/*
 * Response that wraps a single ChatModel under the chat key.
 */
package ru.brivavia.domain.network.response.chat

import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.network.response.BaseResponse

class ChatResponse(val chat: ChatModel) : BaseResponse()

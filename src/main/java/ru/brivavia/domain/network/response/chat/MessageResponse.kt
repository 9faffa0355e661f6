/*
 * Response that wraps one MessageModel under the message key.
 */
package ru.brivavia.domain.network.response.chat

import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.network.response.BaseResponse

class MessageResponse(val message: MessageModel) : BaseResponse()

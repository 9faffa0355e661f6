package ru.brivavia.domain.network.requests.chat

import ru.brivavia.domain.messenger.message.MessageModel

/**
 * Bus event for a message edited elsewhere, as the hub delivered it.
 */
class EditMessageLocalBody(val message: MessageModel)

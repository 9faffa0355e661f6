package ru.brivavia.domain.network.requests.chat

import ru.brivavia.domain.publications.Attachment

/**
 * One file sent in a chat.
 */
class MessagesAttachment(val attachment: Attachment)

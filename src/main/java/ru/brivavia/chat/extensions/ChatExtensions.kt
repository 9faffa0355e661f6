package ru.brivavia.chat.extensions

import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.ChatUser

/**
 * The other person of a one-to-one chat; null for a group chat.
 */
fun ChatModel.otherUser(selfUserId: Long): ChatUser? =
    if (isOneToOne) users.firstOrNull { it.id != selfUserId } else null

/**
 * A one-to-one chat without a title is named after the other person.
 */
fun ChatModel.displayTitle(selfUserId: Long): String = title ?: otherUser(selfUserId)?.fullName.orEmpty()

fun ChatModel.displayPhoto(selfUserId: Long): String? = photo ?: otherUser(selfUserId)?.avatarUrl

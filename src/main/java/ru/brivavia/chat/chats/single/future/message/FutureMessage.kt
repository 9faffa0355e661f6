/*
 * Serializable base for pending messages, holding the target chat id and payload.
 */
package ru.brivavia.chat.chats.single.future.message

import java.io.Serializable

abstract class FutureMessage(
    open val chatId: Long,
    open val payload: String
): Serializable

/*
 * Pending chat message carrying optional text and a list of forwards.
 */
package ru.brivavia.chat.chats.single.future.message

class ForwardFutureMessage(
    chatId: Long,
    payload: String,
    val text: String?,
    val forwards: List<Long>
) : FutureMessage(chatId, payload)

/*
 * Pending chat message that carries one sticker for its chat.
 */
package ru.brivavia.chat.chats.single.future.message

import ru.brivavia.domain.messenger.Sticker

class StickerFutureMessage(
    chatId: Long,
    payload: String,
    val sticker: Sticker
) : FutureMessage(chatId, payload)

package ru.brivavia.chat.chats.single.delegates

/**
 * The "add a sticker set" tile at the end of the sticker list.
 */
object AddStickerItem

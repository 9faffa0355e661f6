/*
 * Kinds of pending message: text, forward, reply or sticker.
 */
package ru.brivavia.chat.chats.single.future.message

enum class MessageType {
    TEXT,
    FORWARD,
    REPLY,
    STICKER
}

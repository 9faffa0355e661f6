package ru.brivavia.chat.chats.single.future.message

/**
 * Thrown for a message with neither text nor files.
 */
class InvalidFutureMessage : Exception()

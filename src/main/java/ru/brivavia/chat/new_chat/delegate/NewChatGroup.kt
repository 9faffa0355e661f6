package ru.brivavia.chat.new_chat.delegate

/**
 * The "new group" row at the top of the new chat list.
 */
class NewChatGroup

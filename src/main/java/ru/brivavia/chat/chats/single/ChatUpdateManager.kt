package ru.brivavia.chat.chats.single

import java.util.concurrent.CopyOnWriteArrayList

import ru.brivavia.data.network.ServerError
import ru.brivavia.domain.network.response.chat.ChatResponse

/**
 * Passes chat updates made on one screen (a reloaded chat, changed participants) on to the other
 * screens of that chat that listen here: onNext and onError reach every added listener.
 */
class ChatUpdateManager {

    interface Listener {
        fun onNext(result: ChatResponse?, needOnlyParticipantsUpdate: Boolean)
        fun onError(error: ServerError)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun onNext(result: ChatResponse?, needOnlyParticipantsUpdate: Boolean) {
        listeners.forEach { it.onNext(result, needOnlyParticipantsUpdate) }
    }

    fun onError(error: ServerError) {
        listeners.forEach { it.onError(error) }
    }
}

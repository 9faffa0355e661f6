package ru.brivavia.chat.network

/**
 * The live connection to the chat hub.
 */
interface ConnectionService {

    /**
     * Connects, or reconnects a dropped connection; does nothing while connected.
     */
    fun tryToConnect()

    fun disconnect()
}

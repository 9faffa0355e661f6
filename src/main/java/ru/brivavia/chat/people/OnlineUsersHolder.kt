package ru.brivavia.chat.people

import java.util.Collections

import ru.brivavia.internal.di.Injection

/**
 * Who is online now, as the chat hub reports users connecting and disconnecting. Every change is
 * posted on the global bus as a UserStatusUpdate.
 */
object OnlineUsersHolder {

    private val onlineUsers = Collections.synchronizedSet(HashSet<Long>())

    fun isOnline(userId: Long): Boolean = onlineUsers.contains(userId)

    fun userNowOnline(userId: Long) {
        if (onlineUsers.add(userId)) Injection.provideGlobalBus().send(UserStatusUpdate(userId))
    }

    fun userNowOffline(userId: Long) {
        if (onlineUsers.remove(userId)) Injection.provideGlobalBus().send(UserStatusUpdate(userId))
    }

    /**
     * id is the user whose status changed, or ALL_USERS when any number of them did.
     */
    class UserStatusUpdate(val id: Long) {
        companion object {
            const val ALL_USERS = -1L
        }
    }
}

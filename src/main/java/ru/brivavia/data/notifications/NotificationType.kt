package ru.brivavia.data.notifications

/**
 * Kinds of notifications and pushes, with the type name the server sends.
 */
enum class NotificationType(val value: String) {
    ADDED_TO_GROUP("added_to_group"),
    INVITED_TO_GROUP("invited_to_group"),
    NEW_FOLLOWER("new_follower"),
    GOTO_MESSAGE("goto_message"),
    GOTO_PRIVATEMESSAGE("goto_privatemessage"),
    EXTERNAL_URL("external_url");

    companion object {
        /**
         * Null for a type this app does not know.
         */
        fun fromString(type: String?): NotificationType? = values().firstOrNull { it.value == type }
    }
}

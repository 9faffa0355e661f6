package ru.brivavia.firebase.helper

import ru.brivavia.data.notifications.NotificationType

/**
 * Picks the navigator for a push's "type"; an unknown type opens the main screen.
 */
object PushNavigatorFactory {

    fun create(type: String): AbstractPushNavigator = when (NotificationType.fromString(type)) {
        NotificationType.ADDED_TO_GROUP, NotificationType.INVITED_TO_GROUP -> GroupPushNavigator()
        NotificationType.NEW_FOLLOWER -> FollowerPushNavigator()
        NotificationType.GOTO_MESSAGE -> PublicationPushNavigator()
        NotificationType.GOTO_PRIVATEMESSAGE -> PrivateMessagePushNavigator()
        NotificationType.EXTERNAL_URL -> ExternalUrlPushNavigator()
        null -> TargetPushNavigator()
    }
}

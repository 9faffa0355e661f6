package ru.brivavia.domain.notifications

class PushNotification(val map: Map<String, String>)  {
    val user_id: String? by map
    val recipient_id: String? by map
    val type: String? by map
    val text: String? by map
    val notification_id: String? by map
    val total_unread_count: String? by map
    val visible: String? by map
}

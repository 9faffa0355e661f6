package ru.brivavia.domain.notifications

class PushNotification(val map: Map<String, String>)  {
    // A key the push lacks reads as null; a bare map delegate would throw.
    private val fields: Map<String, String?> = map.withDefault { null }
    val user_id: String? by fields
    val recipient_id: String? by fields
    val type: String? by fields
    val text: String? by fields
    val notification_id: String? by fields
    val total_unread_count: String? by fields
    val visible: String? by fields
}

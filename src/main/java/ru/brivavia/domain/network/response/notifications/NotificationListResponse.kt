package ru.brivavia.domain.network.response.notifications

import ru.brivavia.domain.network.response.BaseResponse

/**
 * Fields are named after their JSON keys. total_unread_count counts all unread notifications on
 * the server, not only those in this list.
 */
class NotificationListResponse(
    val notifications: List<NotificationResponse>,
    val total_unread_count: Int
) : BaseResponse() {

    class NotificationResponse(
        val id: Long,
        val last_modified_at: String,
        val is_read: Boolean,
        val body_html: String,
        val web_url: String?,
        val url_photo: String?,
        val url_photo_x2: String?,
        val type: String,
        val goto_id: Long?
    )
}

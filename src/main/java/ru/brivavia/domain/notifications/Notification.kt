package ru.brivavia.domain.notifications

import org.threeten.bp.LocalDateTime
import ru.brivavia.domain.Image

data class Notification(
        val id: Long,
        val modificationDate: LocalDateTime,
        val isRead: Boolean,
        val messageHtml: String,
        val url: String?,
        val photo: Image?,
        val type: String,
        val gotoId: Long?
)

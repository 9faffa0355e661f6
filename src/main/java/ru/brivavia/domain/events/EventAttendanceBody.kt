package ru.brivavia.domain.events

/**
 * status is the answer to the invitation, sent as given.
 */
class EventAttendanceBody(
        val eventId: Long,
        val status: String?
)

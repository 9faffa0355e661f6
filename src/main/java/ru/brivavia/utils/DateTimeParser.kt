package ru.brivavia.utils

import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

object DateTimeParser {
    /**
     * Reads an ISO-8601 date-time with offset, such as "2023-03-02T12:30:00+03:00".
     */
    fun parse(value: String): OffsetDateTime = OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}

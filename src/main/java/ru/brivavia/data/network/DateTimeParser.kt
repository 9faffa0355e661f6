package ru.brivavia.data.network

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Reads the server's ISO-8601 date-times.
 */
class DateTimeParser {

    /**
     * The date-time in the device's time zone; one without an offset is taken as it is.
     */
    fun toLocalDate(text: String): LocalDateTime =
        when (val parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, ZonedDateTime.FROM, LocalDateTime.FROM)) {
            is ZonedDateTime -> parsed.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
            else -> parsed as LocalDateTime
        }
}

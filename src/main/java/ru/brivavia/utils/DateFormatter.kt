package ru.brivavia.utils

import android.content.Context
import android.text.format.DateUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Writes a local date-time the way the device's locale does: only the time for today, the date
 * and time for an earlier day of this year, the full date otherwise.
 */
class DateFormatter(private val context: Context) {

    fun format(dateTime: LocalDateTime): String {
        val millis = dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val today = LocalDate.now()
        val flags = when {
            dateTime.toLocalDate() == today -> DateUtils.FORMAT_SHOW_TIME
            dateTime.year == today.year -> DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
            else -> DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        }
        return DateUtils.formatDateTime(context, millis, flags)
    }
}

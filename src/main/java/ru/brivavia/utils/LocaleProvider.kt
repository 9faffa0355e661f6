package ru.brivavia.utils

import java.util.Locale
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

object LocaleProvider {

    /**
     * The locale dates are written in: the device's.
     */
    val DEFAULT_LOCALE: Locale = Locale.getDefault()

    /**
     * German month names by month number, as ChronoField.MONTH_OF_YEAR texts.
     */
    val monthMapDe: Map<Long, String> = listOf(
        "Januar", "Februar", "März", "April", "Mai", "Juni",
        "Juli", "August", "September", "Oktober", "November", "Dezember"
    ).mapIndexed { index, name -> index + 1L to name }.toMap()

    private val dateFormatter = DateTimeFormatter.ofPattern("d MMMM, HH:mm", DEFAULT_LOCALE)
    private val fullDateFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy, HH:mm", DEFAULT_LOCALE)

    /**
     * The date and time in the device's zone, with the year only when it is not this one.
     */
    fun getFormattedDate(dateTime: OffsetDateTime): String {
        val local = dateTime.atZoneSameInstant(ZoneId.systemDefault())
        return local.format(if (local.year == OffsetDateTime.now().year) dateFormatter else fullDateFormatter)
    }
}

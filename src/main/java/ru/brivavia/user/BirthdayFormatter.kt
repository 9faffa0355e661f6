/*
 * Turns a nullable birth date into text with the day, full month name and four-digit year in the
 * default locale; null gives null.
 */
package ru.brivavia.user

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

import ru.brivavia.utils.LocaleProvider

class BirthdayFormatter {

    fun formatBirthday(birthdayDate: LocalDate?): String? = birthdayDate?.format(FORMAT_PATTERN)

    private companion object {
        val FORMAT_PATTERN: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMMM yyyy", LocaleProvider.DEFAULT_LOCALE)
    }
}

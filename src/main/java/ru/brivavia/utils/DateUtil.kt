package ru.brivavia.utils

import android.content.Context
import android.text.format.DateUtils
import java.util.Locale

object DateUtil {
    /**
     * The date of a time in epoch seconds, as the device's locale writes it.
     */
    fun getDateStringFromTimestamp(context: Context, timestampSeconds: Long): String =
        DateUtils.formatDateTime(context, timestampSeconds * 1000, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)

    fun getDefaultLocale(): Locale = Locale.getDefault()
}

package ru.brivavia.base.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Day and month of a time in epoch seconds (as the chat's messages give it), with the year only when it is not
 * this one.
 */
fun formatDate(timeSec: Long): String {
    val calendar = Calendar.getInstance().apply { timeInMillis = timeSec * 1000 }
    val pattern = if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) "d MMMM" else "d MMMM yyyy"
    return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeSec * 1000))
}

fun formatTimeHm(timeSec: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeSec * 1000))

fun Long.formatTimeDate(): String = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault()).format(Date(this * 1000))

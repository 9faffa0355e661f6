/*
 * Turns a post's event data into an ACTION_EDIT intent that opens the calendar's event editor,
 * filled with title, location, begin time and an end time computed from the event's duration.
 */
package ru.brivavia.publications.publication

import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Events

import java.util.Calendar

import ru.brivavia.domain.publications.Post

object EventToCalendarIntentCreator {

    fun createIntent(eventData: Post.EventData): Intent {
        val mCalendar = Calendar.getInstance()
        // Calendar months are zero-based, so monthValue 3 becomes 2; seconds and milliseconds keep
        // the current time's values, and the device time zone applies.
        mCalendar.set(eventData.datetime.year, eventData.datetime.monthValue - 1, eventData.datetime.dayOfMonth, eventData.datetime.hour, eventData.datetime.minute)

        return Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mCalendar.timeInMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getEndTime(mCalendar.timeInMillis, eventData.durationMinutes))
                .putExtra(Events.TITLE, eventData.title)
                .putExtra(Events.EVENT_LOCATION, eventData.location)
    }

    private fun getEndTime(startTime: Long, durationMinutes: Int): Long {
        // Minutes become milliseconds: 90 minutes adds 5,400,000 ms to the start.
        return startTime + durationMinutes * 60 * 1000
    }
}

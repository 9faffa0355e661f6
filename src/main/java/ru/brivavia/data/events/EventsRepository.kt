/*
 * Fetches event lists grouped by year and month from a REST service on the io scheduler and labels
 * each event with a readable start–end range before passing it on. The four list getters follow
 * the same path: unwrap the response's data field, then run it through mapYearEvents, which
 * changes the events in place. Attending an event reports only completion or an error.
 */
package ru.brivavia.data.events

import android.text.format.DateFormat

import io.reactivex.Completable
import io.reactivex.Single

import java.util.Date

import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.EventsService
import ru.brivavia.domain.events.Event
import ru.brivavia.domain.events.EventAttendanceBody
import ru.brivavia.domain.events.EventDataSource
import ru.brivavia.domain.events.YearEvents
import ru.brivavia.domain.network.response.events.EventTimeResponse

import timber.log.Timber

class EventsRepository(private val rxSchedulers: RxSchedulers) : EventDataSource {

  private val eventsService = RestApi.createService(EventsService::class.java)

  private fun formatDate(date: Date, formatString: String = "dd-MM-yyyy, HH:mm"): String =
    DateFormat.format(formatString, date).toString()

  /**
   * Only events with a duration get a completedDate, and a missing start date falls back to the
   * current time. For example, 1 day 2 hours from 10-05-2020, 09:00 ends on another day, so the
   * result is "10-05-2020, 09:00 — 11-05-2020, 11:00".
   */
  private fun computeParametersForEachEvent(item: Event) {
    Timber.i("Event: $item")
    // Converts the duration parts to milliseconds using Long literals, so a large day count cannot
    // overflow Int arithmetic.
    item.duration?.let { duration ->
      val millis = duration.days * 24 * 60 * 60 * 1000L +
        duration.hours * 60 * 60 * 1000L +
        duration.minutes * 60 * 1000L +
        duration.seconds * 1000L
      val endEventDate = Date((item.date?.time ?: System.currentTimeMillis()) + millis)

      val startDateString = item.date?.let { time -> formatDate(time, "dd-MM-yyyy") } ?: formatDate(Date(), "dd-MM-yyyy")
      val endDateString = endEventDate.let { endDate -> formatDate(endDate, "dd-MM-yyyy") }

      val startTimeString = item.date?.let { time -> formatDate(time) } ?: formatDate(Date())
      // An end on another day shows its date, an end on the same day only its time
      val endTimeString =
        if (startDateString != endDateString) formatDate(endEventDate) else formatDate(endEventDate, "HH:mm")

      var completedDate = startTimeString

      // When the end falls in the same minute as the start, as with a zero duration, only the
      // start is shown, with no dash.
      if (startTimeString != formatDate(endEventDate)) {
        completedDate += " — $endTimeString"
      }

      item.completedDate = completedDate
    }
  }

  /**
   * Walks year, then month, then event, and returns the same list it was given, now with each
   * event's completedDate filled in.
   */
  private fun mapYearEvents(it: ArrayList<YearEvents>): ArrayList<YearEvents> {
    it.forEach { yearEvents ->
      yearEvents.months.forEach { monthEvents ->
        monthEvents.events.forEach { event ->
          computeParametersForEachEvent(event)
        }
      }
    }
    return it
  }


  override fun getInvitedEvents(): Single<ArrayList<YearEvents>> {
    return RestApi.prepareRequest(eventsService.getInvitedEvents())
      .subscribeOn(rxSchedulers.io)
      .map(EventTimeResponse::data)
      .map { mapYearEvents(it) }
  }

  override fun getMyEvents(): Single<ArrayList<YearEvents>> {
    return RestApi.prepareRequest(eventsService.getMyEvents())
      .subscribeOn(rxSchedulers.io)
      .map(EventTimeResponse::data)
      .map { mapYearEvents(it) }
  }

  override fun getNearEvents(): Single<ArrayList<YearEvents>> {
    return RestApi.prepareRequest(eventsService.getNearEvents())
      .subscribeOn(rxSchedulers.io)
      .map(EventTimeResponse::data)
      .map { mapYearEvents(it) }
  }

  override fun getPastEvents(): Single<ArrayList<YearEvents>> {
    return RestApi.prepareRequest(eventsService.getPassedEvents())
      .subscribeOn(rxSchedulers.io)
      .map(EventTimeResponse::data)
      .map { mapYearEvents(it) }
  }

  /**
   * Completable.fromSingle ignores the server's reply and passes on only success or the request's
   * error.
   */
  override fun attendEvent(attendanceBody: EventAttendanceBody): Completable {
    return Completable.fromSingle(
      RestApi.prepareRequest(eventsService.attendEvent(attendanceBody))
        .subscribeOn(rxSchedulers.io)
    )
  }
}

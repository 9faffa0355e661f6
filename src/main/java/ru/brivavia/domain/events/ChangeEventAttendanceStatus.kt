/*
 * Changes the user's attendance for an event by wrapping the ID and status in a request body for
 * the data source.
 */
package ru.brivavia.domain.events

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class ChangeEventAttendanceStatus(
    private val eventDataSource: EventDataSource
) : CompletableUseCase<ChangeEventAttendanceStatus.Params>() {

    /**
     * status is nullable and goes into the body unchanged.
     */
    class Params(val eventId: Long, val status: String?)

    override fun execute(params: Params): Completable {
        return eventDataSource.attendEvent(EventAttendanceBody(params.eventId, params.status))
    }
}

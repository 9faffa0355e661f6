/*
 * Loads the events the user is invited to, as YearEvents, from the event data source; takes no
 * parameters.
 */
package ru.brivavia.domain.events

import io.reactivex.Single

import java.util.ArrayList

import ru.brivavia.domain.base.SingleUseCase

class GetInvitedEvents(private val eventDataSource: EventDataSource) : SingleUseCase<ArrayList<YearEvents>, Void?>() {

    override fun execute(params: Void?): Single<ArrayList<YearEvents>> = eventDataSource.getInvitedEvents()
}

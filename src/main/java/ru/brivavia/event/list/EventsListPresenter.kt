/*
 * Loads four year-grouped event lists one after another, keeps each in its own field, and then
 * shows the counts for three lists and a flat list of near events. The chain in start() writes
 * myEvents, invitedEvents and nearEvents inside its flatMap steps, and writes pastEvents on the
 * main thread at the end. Only a fully successful chain sets isInited, so clicks on list headers
 * do nothing until the first load completes. clickedOnEvent indexes reparsedNearEvents, so its
 * positions must match the list last given to view.showNearEvents.
 */
package ru.brivavia.event.list

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.events.Event
import ru.brivavia.domain.events.GetInvitedEvents
import ru.brivavia.domain.events.GetMyEvents
import ru.brivavia.domain.events.GetNearEvents
import ru.brivavia.domain.events.GetPastEvents
import ru.brivavia.domain.events.YearEvents

import timber.log.Timber

class EventsListPresenter(
        private val view: View,
        private val getMyEvents: GetMyEvents,
        private val getInvitedEvents: GetInvitedEvents,
        private val getNearEvents: GetNearEvents,
        private val getPastEvents: GetPastEvents
) : SubscriptionsPresenter() {
    /**
     * Set only in the success handler of start(), after all four requests have finished;
     * clickedOnThing returns early while it is false.
     */
    private var isInited = false
    private var myEvents: ArrayList<YearEvents> = ArrayList()
    private var invitedEvents: ArrayList<YearEvents> = ArrayList()
    private var nearEvents: ArrayList<YearEvents> = ArrayList()
    private var reparsedNearEvents: List<Event> = ArrayList()
    private var pastEvents: ArrayList<YearEvents> = ArrayList()

    /**
     * Counts events across every year and month, for example two years whose months hold 3 and 2
     * events give 5; an empty list gives 0.
     */
    fun getEventsCount(array: ArrayList<YearEvents>): Int {
        var count = 0

        array.forEach {
            it.months.forEach {
                count += it.events.size
            }
        }

        return count
    }

    private fun displayData() {
        view.showCount(getEventsCount(myEvents), EventListType.MY)
        view.showCount(getEventsCount(invitedEvents), EventListType.INVITED)
        view.showCount(getEventsCount(pastEvents), EventListType.PAST)

        // Near events are shown as a list, not as a count like the other three types.
        showNearEvents()
    }

    /**
     * Runs the whole four-request chain again and adds a new subscription; the fields keep their
     * old values until each step replaces them.
     */
    fun reload() {
        start()
    }

    private fun showNearEvents() {
        // Flattens years, then months, into one event list and keeps only events whose attend is 1
        // or 0; this stored list is what clickedOnEvent indexes.
        reparsedNearEvents = nearEvents.map { it.months.map { it.events }.flatten() }.flatten().filter { it.attend == 1 || it.attend == 0 }
        view.showNearEvents(reparsedNearEvents)
    }

    fun clickedOnThing(type: EventListType) {
        if (!isInited) return
        when (type) {
            EventListType.PAST -> view.openEventsActivity(pastEvents, type)
            EventListType.MY -> view.openMyEventsActivity(myEvents)
            EventListType.INVITED -> view.openEventsActivity(invitedEvents, type)
            EventListType.NEAR -> view.openEventsActivity(nearEvents, type)
            else -> {}
        }
    }

    fun clickedOnEvent(position: Int) {
        // position must lie within reparsedNearEvents as last displayed; any other value makes the
        // list lookup throw.
        val event = reparsedNearEvents[position]
        view.openEvent(event)
    }

    override fun start() {
        view.showLoading()
        // Each flatMap stores the previous result and only then starts the next request, so the
        // four requests run in sequence; an error at any step skips the rest and goes to the error
        // handler, while fields already assigned keep their new values.
        subscriptions += getMyEvents.execute(null)
                .flatMap {
                    myEvents = it
                    getInvitedEvents.execute(null)
                }
                .flatMap {
                    invitedEvents = it
                    getNearEvents.execute(null)
                }
                .flatMap {
                    nearEvents = it
                    getPastEvents.execute(null)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showMain()
                    // Past events arrive last; isInited is set before displayData so the counts
                    // and clicks work from the same finished data.
                    pastEvents = it
                    isInited = true
                    displayData()
                }, {
                    // The message may be null, and showError accepts a nullable String.
                    view.showError(it.message)
                    Timber.e(it)
                })
    }

    interface View {
        public fun showMain()
        public fun showLoading()
        public fun showError(message: String?)
        public fun showCount(number: Int, type: EventListType)
        public fun openEventsActivity(array: ArrayList<YearEvents>, type: EventListType)
        public fun openMyEventsActivity(array: ArrayList<YearEvents>)
        public fun showNearEvents(array: List<Event>)
        public fun openEvent(event: Event)
    }
}

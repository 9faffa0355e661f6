/*
 * Holds an events screen's data as a list of YearEvents and flattens it into one list of Events
 * for display. start() fills the data from the JSON passed in; reload() replaces it with a fresh
 * fetch, but only for PAST and INVITED. Both paths end in handle(), which flattens on the io
 * scheduler and tells the View on the main thread to show the list or the empty state. Click
 * positions index into that flattened list.
 */
package ru.brivavia.event.type

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.events.Event
import ru.brivavia.domain.events.GetInvitedEvents
import ru.brivavia.domain.events.GetPastEvents
import ru.brivavia.domain.events.YearEvents
import ru.brivavia.event.list.EventListType

import timber.log.Timber

class EventsTypePresenter(
        private val view: View,
        val serializedArray: String,
        val type: EventListType,
        private val getInvitedEvents: GetInvitedEvents,
        private val getPastEvents: GetPastEvents
) : SubscriptionsPresenter() {

    /**
     * array holds the year/month grouping; formattedArray is its flattened form and is what the
     * View displays.
     */
    var array: List<YearEvents> = ArrayList()
    var formattedArray: List<Event> = ArrayList()

    /**
     * Nothing happens for NEAR, MY or CANCELLED.
     */
    fun reload() {
        // A fetched result replaces array, so the list from the Intent is no longer shown.
        when (type) {
            EventListType.PAST -> updatePastEvents()
            EventListType.INVITED -> updateInvitedEvents()
            else -> {}
        }
    }

    private fun updatePastEvents() {
        view.showLoading()
        // Loading is shown before the request; an error leaves array unchanged and shows the
        // message.
        val subscription = getPastEvents.execute(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    array = it
                    handle()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        subscriptions += subscription
    }

    private fun updateInvitedEvents() {
        view.showLoading()
        val subscription = getInvitedEvents.execute(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    array = it
                    handle()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        subscriptions += subscription
    }

    private fun deserializeArray() {
        // TypeToken keeps the List<YearEvents> element type that generic erasure would otherwise
        // lose, so Gson builds YearEvents objects.
        val type = object : TypeToken<List<YearEvents>>() {}.type
        array = Gson().fromJson(serializedArray, type)
    }

    private fun handle() {
        // Flattens years, then months, into one list, e.g. year A with months [[a, b], [c]] and
        // year B with [[d]] gives [a, b, c, d].
        val subscription = Completable.fromCallable {
            formattedArray = array
                    .asSequence()
                    .map { it.months }
                    .map {
                        it.asSequence().map { it.events }.toList()
                    }
                    .flatten()
                    .flatten()
                    .toList()
            // Completable ignores this return value; the result reaches the View only through
            // formattedArray.
            return@fromCallable formattedArray
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // An empty result, including a year list with no months or events, shows the
                    // empty state instead of the list.
                    if (formattedArray.isNotEmpty()) {
                        view.showEvents(formattedArray)
                        view.showMain()
                    } else {
                        view.switchToEmpty()
                    }
                }
        subscriptions += subscription
    }

    override fun start() {
        deserializeArray()
        handle()
    }

    fun clickedOnEvent(position: Int) {
        // position must be within formattedArray, which matches the rows last passed to
        // showEvents.
        val event = formattedArray[position]
        view.openEvent(event)
    }

    interface View {
        fun showEvents(array: List<Event>)
        fun openEvent(event: Event)
        fun showError(message: String?)
        fun switchToEmpty()
        fun showLoading()
        fun showMain()
    }
}

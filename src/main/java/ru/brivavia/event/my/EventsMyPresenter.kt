/*
 * Turns the user's year-grouped events into future and past lists for the two tabs. start() parses
 * the JSON string handed in by the activity, and reload() fetches a fresh list through GetMyEvents
 * on the main thread; both store the result in array and then call handle(). handle() chooses
 * between the empty state and building the tabs.
 */
package ru.brivavia.event.my

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.events.Event
import ru.brivavia.domain.events.GetMyEvents
import ru.brivavia.domain.events.YearEvents

import timber.log.Timber

class EventsMyPresenter(private val view: View, val serializedArray: String, val getMyEvents: GetMyEvents) : SubscriptionsPresenter() {

    var array: List<YearEvents> = ArrayList()
    var futureArray: List<Event> = emptyList()
    var pastArray: List<Event> = emptyList()

    override fun start() {
        deserializeArray()
        handle()
    }

    private fun deserializeArray() {
        view.showLoading()
        // The TypeToken supplies the full generic type List<YearEvents> to Gson, which a plain
        // class literal cannot give.
        array = Gson().fromJson(serializedArray, object : TypeToken<List<YearEvents>>() {}.type)
    }

    fun reload() {
        view.showLoading()
        subscriptions += getMyEvents.execute(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    array = it
                    // The fetched list replaces array, so a later start() still parses the
                    // original JSON rather than this result.
                    handle()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
    }

    /**
     * Splits the events into the ones to come (or undated) and the past ones, for the two tabs.
     */
    private fun handle() {
        val events = array.flatMap { it.months }.flatMap { it.events }
        val now = Date()
        // A null date makes before() yield null, which is not true, so the event lands in future;
        // an event dated yesterday gives true and goes to past.
        val (future, past) = events.partition { it.date?.before(now) != true }
        futureArray = future
        pastArray = past
        // The check runs on all events together, so one past event alone still builds both tabs,
        // with the future tab empty.
        if (events.isEmpty()) {
            view.switchToEmpty()
        } else {
            view.initTabs(futureArray, pastArray)
            view.showMain()
        }
    }

    interface View {
        public fun showLoading()
        public fun showMain()
        public fun showError(message: String?)
        public fun switchToEmpty()
        public fun initTabs(futureArray: List<Event>, pastArray: List<Event>)
    }
}

/*
 * Screen that shows the user's own events as future and past tabs. It receives the year-grouped
 * events as a JSON string extra and passes that string to EventsMyPresenter, which parses it and
 * calls back initTabs, showMain, showError or switchToEmpty. Through LoadState the activity
 * switches between the loading, main, error and empty views, with vpEvents as the main view.
 * Returning from a single event screen makes the presenter fetch the list again through
 * GetMyEvents.
 */
package ru.brivavia.event.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.amplitude.api.Amplitude
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_my_events.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.events.Event
import ru.brivavia.domain.events.YearEvents
import ru.brivavia.event.single.SingleEventActivity
import ru.brivavia.internal.di.Injection

class EventsMyActivity : BaseActivity(), EventsMyPresenter.View, LoadState {

    private lateinit var myPresenter: EventsMyPresenter
    private lateinit var adapter: EventsAdapter

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    companion object {
        const val EXTRA_EVENTS_ARRAY = "EXTRA_EVENTS_ARRAY"
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val ACTIVITY_EVENT = 0

        /**
         * The list is serialized to JSON with Gson so it fits in a String extra; EventsMyPresenter
         * parses it back as List<YearEvents>.
         */
        fun createIntent(context: Context, events: ArrayList<YearEvents>): Intent {
            val intent = Intent(context, EventsMyActivity::class.java)
            intent.putExtra(EXTRA_EVENTS_ARRAY, Gson().toJson(events))
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_events)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        Amplitude.getInstance().logEvent("Opened MyEvents")

        // Throws if the activity was started without the extra that createIntent puts in.
        val serializedArray: String = intent.getStringExtra(EXTRA_EVENTS_ARRAY)!!

        myPresenter = EventsMyPresenter(this, serializedArray, Injection.provideGetMyEvents())
        myPresenter.start()
    }

    /**
     * Called on every successful load, so each reload replaces the adapter and its fragments.
     */
    override fun initTabs(futureArray: List<Event>, pastArray: List<Event>) {
        adapter = EventsAdapter(this, supportFragmentManager, futureArray, pastArray)
        vpEvents.adapter = adapter
        tlEvents.setupWithViewPager(vpEvents)
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showMain() {
        switchToMain(true)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun switchToEmpty() {
        switchToEmpty(true)
    }

    override val mainView: View get() {
        return vpEvents
    }

    fun openEvent(event: Event) {
        // The request code is passed along, but onActivityResult does not check it.
        startActivityForResult(SingleEventActivity.createIntent(this, event), ACTIVITY_EVENT)
    }

    override fun reloadAction() {
        // This calls start() again, which re-parses the JSON from the intent instead of fetching
        // from the network.
        myPresenter.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads through GetMyEvents for any request and result code, including a cancelled
        // result.
        myPresenter.reload()
    }
}

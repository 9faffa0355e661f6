/*
 * Screen listing the events of one EventListType, built from a JSON list of YearEvents passed in
 * the Intent. onCreate reads both extras, builds EventsTypePresenter and starts it; the presenter
 * then drives this Activity through showEvents, showLoading, showMain, switchToEmpty and
 * showError, which swap between list, loading, empty and error states. Row clicks pass the adapter
 * position back to the presenter, which answers with openEvent. Returning from a single event asks
 * the presenter to reload.
 */
package ru.brivavia.event.type

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude
import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_event_type.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.events.Event
import ru.brivavia.domain.events.YearEvents
import ru.brivavia.event.delegates.EventDelegate
import ru.brivavia.event.list.EventListType
import ru.brivavia.event.single.SingleEventActivity
import ru.brivavia.internal.di.Injection

import timber.log.Timber

class EventsTypeActivity : BaseActivity(), EventsTypePresenter.View, LoadState {

    /**
     * rvEvents serves as the main content view for the LoadState state switching.
     */
    override val mainView: View
        get() = rvEvents

    override lateinit var tvErrorMessage: TextView

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var typePresenter: EventsTypePresenter

    private val eventsAdapter = DelegationAdapter()

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun showLoading() = switchToLoad(true)

    override fun showMain() = switchToMain(true)

    /**
     * start() deserializes the Intent's JSON again, so this redisplays the list passed in rather
     * than fetching new data.
     */
    override fun reloadAction() {
        typePresenter.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_type)

        // Runs after setContentView because the synthetic view references need the inflated
        // layout.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setupRecyclerView()

        Amplitude.getInstance().logEvent("Opened TypeEvents")

        // Both extras are required: the !! and the cast fail if createIntent was not used to build
        // the Intent.
        val serializedArray = intent.getStringExtra(EXTRA_EVENTS_ARRAY)
        val type = intent.getSerializableExtra(EXTRA_TYPE) as EventListType
        val getInvitedEvents = Injection.provideGetInvitedEvents()
        val getPastEvents = Injection.provideGetPastEvents()

        // The click lambda in setupRecyclerView reads typePresenter only when a row is tapped, so
        // assigning it after the adapter is set up still works.
        typePresenter = EventsTypePresenter(
                this,
                serializedArray!!,
                type,
                getInvitedEvents,
                getPastEvents
        )
        setupTitle(type)
        typePresenter.start()
    }

    private fun setupTitle(type: EventListType) {
        // A when expression over the enum must be exhaustive, so any new EventListType value needs
        // a title here.
        val title = when (type) {
            EventListType.NEAR -> R.string.events_near
            EventListType.INVITED -> R.string.events_invites
            EventListType.MY -> R.string.events_yours
            EventListType.CANCELLED -> R.string.events_cancelled
            EventListType.PAST -> R.string.events_past
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(title)
    }

    override fun switchToEmpty() {
        switchToEmpty(true)
    }

    private fun setupRecyclerView() {
        // The lambda's argument is the tapped row's position, which indexes the presenter's
        // formattedArray.
        eventsAdapter.delegatesManager.addDelegate(EventDelegate(this) {
            Timber.i("Clicked on $it")
            typePresenter.clickedOnEvent(it)
        })
        rvEvents.layoutManager = LinearLayoutManager(this)
        rvEvents.adapter = eventsAdapter
    }

    override fun showEvents(array: List<Event>) {
        // Replaces the whole list and redraws every row, since the presenter always sends the
        // complete flattened list.
        eventsAdapter.clear()
        eventsAdapter.addAll(array)
        eventsAdapter.notifyDataSetChanged()
    }

    override fun openEvent(event: Event) {
        startActivityForResult(
                SingleEventActivity.createIntent(this, event),
                ACTIVITY_EVENT
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Called for every request and result code; the presenter refetches only for PAST and
        // INVITED.
        typePresenter.reload()
    }

    companion object {
        const val EXTRA_EVENTS_ARRAY = "EXTRA_EVENTS_ARRAY"
        const val EXTRA_TYPE = "EXTRA_TYPE"

        const val ACTIVITY_EVENT = 0

        /**
         * The YearEvents list travels as a Gson JSON string and the enum as a Serializable extra,
         * matching how onCreate reads them back.
         */
        fun createIntent(
                context: Context,
                events: ArrayList<YearEvents>,
                type: EventListType
        ): Intent {
            val intent = Intent(context, EventsTypeActivity::class.java)
            intent.putExtra(EXTRA_EVENTS_ARRAY, Gson().toJson(events))
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }
}

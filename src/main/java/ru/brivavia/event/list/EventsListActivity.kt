/*
 * Shows counts of my, invited and past events and a list of nearby events, forwarding every tap to
 * EventsListPresenter. The presenter calls back through its View methods to fill counts, replace
 * the nearby list or open another screen. Every screen opened from here uses one request code, and
 * any return from them reloads the presenter. The presenter is created last in onCreate and
 * stopped before the activity is destroyed.
 */
package ru.brivavia.event.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_events_list.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.events.Event
import ru.brivavia.domain.events.YearEvents
import ru.brivavia.event.delegates.EventDelegate
import ru.brivavia.event.my.EventsMyActivity
import ru.brivavia.event.single.SingleEventActivity
import ru.brivavia.event.type.EventsTypeActivity
import ru.brivavia.internal.di.Injection

/**
 * The events hub: how many events are mine, invite me or are past, each leading to its list, and
 * the nearest events.
 */
class EventsListActivity : BaseActivity(), EventsListPresenter.View, LoadState {

    companion object {
        /**
         * Shared by all three screens started from here; onActivityResult never checks it.
         */
        private const val REQUEST_EVENTS = 0

        fun createIntent(context: Context) = Intent(context, EventsListActivity::class.java)
    }

    /**
     * Assigned at the end of onCreate. The click lambdas registered earlier only read it when
     * tapped, which happens after it is set.
     */
    private lateinit var presenter: EventsListPresenter
    private val nearEventsAdapter = DelegationAdapter()

    /**
     * LoadState cross-fades between vgMain and its loading and error views.
     */
    override val mainView: View get() = vgMain
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events_list)
        supportActionBar?.setTitle(R.string.la_more_events)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened EventsList")

        // The delegate reports a tapped event to the presenter.
        nearEventsAdapter.delegatesManager.addDelegate(EventDelegate(this) { presenter.clickedOnEvent(it) })
        rvNearEvents.layoutManager = LinearLayoutManager(this)
        rvNearEvents.adapter = nearEventsAdapter
        // NEAR is reached through the heading tvNearEvents, while the other types use their whole
        // rows.
        vgMyEvents.onClick { presenter.clickedOnThing(EventListType.MY) }
        vgInvitedEvents.onClick { presenter.clickedOnThing(EventListType.INVITED) }
        vgPastEvents.onClick { presenter.clickedOnThing(EventListType.PAST) }
        tvNearEvents.onClick { presenter.clickedOnThing(EventListType.NEAR) }

        // Built after the views are wired, so start() can call showCount and showNearEvents on
        // ready views.
        presenter = EventsListPresenter(this, Injection.provideGetMyEvents(), Injection.provideGetInvitedEvents(),
            Injection.provideGetNearEvents(), Injection.provideGetPastEvents())
        presenter.start()
    }

    override fun showMain() = switchToMain(true)

    override fun showLoading() = switchToLoad(true)

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    /**
     * Only MY, INVITED and PAST have a counter view. Any other type, such as NEAR, returns without
     * changing anything.
     */
    override fun showCount(number: Int, type: EventListType) {
        val tvCount = when (type) {
            EventListType.MY -> tvMyEventsCount
            EventListType.INVITED -> tvInvitedEventsCount
            EventListType.PAST -> tvPastEventsCount
            else -> return
        }
        tvCount.text = number.toString()
    }

    /**
     * Passes the events already loaded to the next screen instead of letting it load them again.
     */
    override fun openEventsActivity(array: ArrayList<YearEvents>, type: EventListType) {
        startActivityForResult(EventsTypeActivity.createIntent(this, array, type), REQUEST_EVENTS)
    }

    override fun openMyEventsActivity(array: ArrayList<YearEvents>) {
        startActivityForResult(EventsMyActivity.createIntent(this, array), REQUEST_EVENTS)
    }

    override fun showNearEvents(array: List<Event>) {
        nearEventsAdapter.replaceAll(array)
    }

    override fun openEvent(event: Event) {
        startActivityForResult(SingleEventActivity.createIntent(this, event), REQUEST_EVENTS)
    }

    /**
     * The attendance may have changed on the screens opened from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads for any request and result code, including a cancelled return.
        super.onActivityResult(requestCode, resultCode, data)
        presenter.reload()
    }

    /**
     * The retry on the error view also reloads through the presenter.
     */
    override fun reloadAction() {
        presenter.reload()
    }

    /**
     * Stopped before super so the presenter stops calling into this view before it is torn down.
     */
    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }
}

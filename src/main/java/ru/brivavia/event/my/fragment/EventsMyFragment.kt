/*
 * Shows one tab, future or past, of my events as a list built in code. createFragment stores the
 * tab type and the events as JSON in the arguments. onCreateView reads them back, fills a
 * DelegationAdapter and forwards each tap to the host EventsMyActivity.
 */
package ru.brivavia.event.my.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.domain.events.Event
import ru.brivavia.event.delegates.EventDelegate
import ru.brivavia.event.my.EventPastFutureType
import ru.brivavia.event.my.EventsMyActivity

/**
 * One tab of my events; a tap opens the event through [EventsMyActivity].
 */
class EventsMyFragment : BaseFragment() {

    companion object {
        private const val EXTRA_TYPE = "EXTRA_TYPE"
        private const val EXTRA_EVENTS = "EXTRA_EVENTS"

        /**
         * The events travel as Gson JSON, as between the other event screens.
         */
        fun createFragment(type: EventPastFutureType, events: List<Event>) = EventsMyFragment().apply {
            arguments = Bundle().apply {
                // The type is only read back for the analytics event name.
                putSerializable(EXTRA_TYPE, type)
                // Kept as a JSON string in the arguments, so the list is rebuilt the same way
                // after the fragment is recreated.
                putString(EXTRA_EVENTS, Gson().toJson(events))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Logs the enum's name, for example "Opened MyEvents: PAST".
        Amplitude.getInstance().logEvent("Opened MyEvents: ${requireArguments().getSerializable(EXTRA_TYPE)}")
        // TypeToken keeps the generic List<Event> type, which a plain class literal would lose.
        val events: List<Event> = Gson().fromJson(requireArguments().getString(EXTRA_EVENTS),
            object : TypeToken<List<Event>>() {}.type)
        val adapter = DelegationAdapter()
        adapter.delegatesManager.addDelegate(EventDelegate(inflater.context) {
            (activity as EventsMyActivity).openEvent(events[it])
        })
        adapter.addAll(events)
        // The list view is created in code, without a layout file.
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }
}

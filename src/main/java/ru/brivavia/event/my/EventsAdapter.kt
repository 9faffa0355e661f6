/*
 * Builds a fixed two-page adapter for the user's events, one EventsMyFragment for future events
 * and one for past events, each with its own tab title. Fragments and titles are added in the same
 * order, so each page index matches the FUTURE and PAST constants.
 */
package ru.brivavia.event.my

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ru.cherkizovo.R
import ru.brivavia.base.SmartFragmentPagerAdapter
import ru.brivavia.domain.events.Event
import ru.brivavia.event.my.fragment.EventsMyFragment

class EventsAdapter(context: Context, fragmentManager: FragmentManager, futureArray: List<Event>, pastArray: List<Event>) : SmartFragmentPagerAdapter(fragmentManager) {

    private val fragments = ArrayList<Fragment>()
    private val pages = ArrayList<String>()

    companion object {
        // These constants are also the page positions used by getItem and getPageTitle.
        const val FUTURE = 0
        const val PAST = 1
    }

    init {
        // Looping over 0..1 maps each index to its constant, so fragments[0] and pages[0] are
        // always the future tab.
        for (x in 0..1) {
            when (x) {
                FUTURE -> {
                    fragments.add(EventsMyFragment.createFragment(EventPastFutureType.FUTURE, futureArray))
                    pages.add(context.getString(R.string.events_tab_future))
                }
                PAST -> {
                    fragments.add(EventsMyFragment.createFragment(EventPastFutureType.PAST, pastArray))
                    pages.add(context.getString(R.string.events_tab_past))
                }
            }
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * The init block always adds two fragments, so this returns 2.
     */
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages[position]
    }
}

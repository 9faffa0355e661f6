/*
 * Supplies a ViewPager2 in a FragmentActivity with its tab fragments, mapping each position
 * constant to one fragment type. The messenger tab's fragment is chosen when the tab is created,
 * by whether the network settings hold an API URL.
 */
package ru.brivavia.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.brivavia.chat.chats.list.ChatsFragment
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.main.contacts.ContactsFragment
import ru.brivavia.main.messenger.MessengerFragment
import ru.brivavia.main.more.MoreFragment
import ru.brivavia.main.notifications.NotificationsFragment
import ru.brivavia.publications.MainPublicationsListFragment
import timber.log.Timber

/**
 * Holds five tabs; createFragment builds a new instance of the tab at each position.
 */
class MainPagerAdapter(fm: FragmentActivity, private val networkSettings: NetworkSettings) :
    FragmentStateAdapter(fm) {

    /**
     * Each position must lie in 0 until TAB_COUNT and have a branch in createTab, or
     * createFragment throws for that tab.
     */
    companion object {
        const val PUBLICATIONS_POS = 0
        const val CONTACTS_POS = 1
        const val MESSENGER_POS = 2
        const val NOTIFICATIONS_POS = 3
        const val MENU_POS = 4
        private const val TAB_COUNT = 5
    }

    override fun getItemCount(): Int {
        return TAB_COUNT
    }

    override fun createFragment(position: Int): Fragment = createTab(position)

    /**
     * Positions outside 0..4 throw; getItemCount returning 5 keeps the pager from asking for them.
     */
    private fun createTab(position: Int): Fragment = when (position) {
        PUBLICATIONS_POS -> MainPublicationsListFragment.newInstance()
        CONTACTS_POS -> ContactsFragment.newInstance()
        MESSENGER_POS -> {
            // Logs only whether apiUrl is null, never its value.
            Timber.i("NetworkSettings apiUrl: ${networkSettings.apiUrl == null}")
            // With no API URL the tab shows MessengerFragment, otherwise ChatsFragment; the check
            // runs only when this tab's fragment is created.
            if (networkSettings.apiUrl == null) MessengerFragment() else ChatsFragment()
        }
        NOTIFICATIONS_POS -> NotificationsFragment()
        MENU_POS -> MoreFragment()
        else -> throw IndexOutOfBoundsException("No tab at $position")
    }
}

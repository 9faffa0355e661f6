/*
 * Builds the three tabs of a group screen once, at construction: publications, participants and
 * documents. Each tab is a fragment for the given groupId paired with a localized title. Fragments
 * and titles are added in the same order, so a pager position indexes both lists, and the
 * companion constants give each tab's position.
 */
package ru.brivavia.group

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ru.cherkizovo.R
import ru.brivavia.base.SmartFragmentPagerAdapter
import ru.brivavia.group.docs.GroupDocsFragment
import ru.brivavia.main.contacts.ContactsFragment
import ru.brivavia.publications.group_and_user.PublicationsListFragment

class GroupAdapter(
    context: Context,
    fragmentManager: FragmentManager,
    groupId: Long,
    label: String?,
    hideFragment: Boolean,
) : SmartFragmentPagerAdapter(fragmentManager) {

    companion object {

        const val PUBLICATIONS = 0
        const val PARTICIPANTS = 1
        const val DOCS = 2
    }

    private val fragments = ArrayList<Fragment>()
    private val pages = ArrayList<String>()

    init {
        // The range 0..2 matches the three constants. A new tab needs both a new constant and a
        // wider range, or the when skips it without error.
        for (i in 0..2) {
            when (i) {
                PUBLICATIONS -> {

                    fragments.add(PublicationsListFragment.ofGroup(groupId, label, hideFragment))

                    pages.add(context.getString(R.string.group_tab_publications))
                }

                PARTICIPANTS -> {
                    // Unlike the other two tabs, this one is not given hideFragment.
                    fragments.add(ContactsFragment.newInstanceForGroup(groupId))
                    pages.add(context.getString(R.string.group_tab_participants))
                }

                DOCS -> {
                    fragments.add(GroupDocsFragment.ofGroup(groupId, hideFragment))
                    pages.add(context.getString(R.string.group_tab_docs))
                }
            }
        }
    }

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = pages[position]
}

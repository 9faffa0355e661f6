/*
 * Supplies the six search result pages: a title array and a fragment list, both indexed by the
 * position constants, so position 0 is publications and 5 is files. The fragments are created once
 * in init, and instantiateItem replaces each stored entry with the fragment the pager actually
 * attaches, letting callers reach the live pages through getItem.
 */
package ru.brivavia.main.search

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.SmartFragmentStatePagerAdapter
import ru.brivavia.group.docs.GroupDocsFragment
import ru.brivavia.group.list.GroupListFragmentNew
import ru.brivavia.group.participants.GroupParticipantsFragment
import ru.brivavia.main.search.results.SearchResultsFragment
import ru.brivavia.publications.group_and_user.PublicationsListFragment

class SearchAdapter(context: Context, fragmentManager: FragmentManager) : SmartFragmentStatePagerAdapter(fragmentManager) {

    /**
     * Title order must match the position constants below; getCount also takes its size from this
     * array.
     */
    val pages = arrayOf(
            context.getString(R.string.user_profile_publications_tab),
            context.getString(R.string.user_profile_people_tab),
            context.getString(R.string.user_profile_group_tab),
            context.getString(R.string.user_profile_tag_tab),
            context.getString(R.string.user_profile_wiki_tab),
            context.getString(R.string.user_profile_file_tab))

    companion object {
        const val USER_ITEM = 0
        const val PEOPLE = 1
        const val GROUP = 2
        const val TAG = 3
        const val WIKI = 4
        const val FILE = 5
    }

    var items = ArrayList<Fragment>()


    init {
        // PEOPLE has no branch of its own and falls to else, which gives it the participants list.
        for (i in 0..pages.size - 1) {
            val fragment: BaseFragment = when (i) {
                GROUP -> GroupListFragmentNew.forOpenGroupForSearch()
                USER_ITEM -> PublicationsListFragment.ofSearch()
                TAG -> SearchResultsFragment.openForTag()
                WIKI -> GroupDocsFragment.ofWikies()
                FILE -> GroupDocsFragment.ofFiles()
                else -> GroupParticipantsFragment.forList()
            }
            items.add(fragment)
        }
    }

    override fun getItem(position: Int): Fragment {
        return items[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // After recreation the fragment manager may hand back a restored fragment rather than the
        // one made in init, so storing it keeps getItem pointing at the attached instance.
        val fragment = super.instantiateItem(container, position) as Fragment
        items[position] = fragment
        return fragment
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages[position]
    }
}

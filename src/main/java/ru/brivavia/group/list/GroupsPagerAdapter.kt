/*
 * Backs the group pager with a fixed list of fragments built once in the constructor: either the
 * single fragment passed in, or the my-groups and all-groups lists.
 */
package ru.brivavia.group.list

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.cherkizovo.R

class GroupsPagerAdapter(context: Context, fm: FragmentActivity, singleFragment: Fragment?) : FragmentStateAdapter(fm) {
    val pages = arrayOf(
            context.getString(R.string.groups_pager_my_groups),
            context.getString(R.string.groups_pager_all_groups)
    )

    private val fragments: ArrayList<Fragment> = arrayListOf()

    init {
        if (singleFragment != null) {
            fragments.add(singleFragment)
        } else {
            fragments.add(GroupListFragmentNew.forOpenGroupFromMy())
            fragments.add(GroupListFragmentNew.forOpenGroupFromAll())
        }
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * Returns the stored instance rather than a new one, so position must stay below the one or
     * two items counted above.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}

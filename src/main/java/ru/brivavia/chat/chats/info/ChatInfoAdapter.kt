/*
 * Builds a chat info pager: an optional people tab, then documents and media tabs, each a fragment
 * kept beside its title for position lookups.
 */
package ru.brivavia.chat.chats.info

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.cherkizovo.R
import ru.brivavia.base.SmartFragmentPagerAdapter
import ru.brivavia.chat.edit.fragment.ChatUsersFragment
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.group.docs.GroupDocsFragment

class ChatInfoAdapter(context: Context, fragmentManager: FragmentManager, chatId: Long, users: List<ChatUser>?,
                      isAdmin: Boolean, isFromNewGroupCreator: Boolean) : SmartFragmentPagerAdapter(fragmentManager) {

    /**
     * Kept parallel to pages, so index i in both lists describes the same tab and both must be
     * appended together.
     */
    private val fragments = ArrayList<Fragment>()
    private val pages = ArrayList<String>()

    init {
        // Null users leave two tabs, with documents at 0 and media at 1; otherwise people takes 0
        // and there are 3.
        if (users != null) {
            fragments.add(ChatUsersFragment.ofUsers(users, isAdmin, isFromNewGroupCreator, true))
            pages.add(context.getString(R.string.chat_people))
        }

        var itemTypes = arrayListOf(context.getString(R.string.group_fragment_type_doc))
        fragments.add(GroupDocsFragment.ofChat(chatId, itemTypes))
        pages.add(context.getString(R.string.group_tab_docs))

        // A new list is assigned instead of clearing the old one, so the list already handed to
        // the documents fragment stays unchanged.
        itemTypes = arrayListOf(context.getString(R.string.group_fragment_type_img),
                context.getString(R.string.group_fragment_type_video))
        fragments.add(GroupDocsFragment.ofChat(chatId, itemTypes))
        pages.add(context.getString(R.string.group_tab_media))
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages[position]
    }
}

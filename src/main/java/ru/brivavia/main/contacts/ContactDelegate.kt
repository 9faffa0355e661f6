/*
 * Draws the contacts list rows for any item that is a ContactContainer, and turns a tap on the row
 * or on its follow button into an adapter position for the two callbacks. The holder's click
 * listeners are set once, when the holder is created, so binding only fills the avatar, the name
 * and the button label.
 */
package ru.brivavia.main.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader

/**
 * A contact row: avatar, name and a follow/unfollow button. The callbacks get the row's adapter
 * position, read at click time.
 */
class ContactDelegate(
    context: Context,
    private val callback: (Int) -> Unit,
    private val followCallback: (Int) -> Unit
) : AbsListItemAdapterDelegate<ContactContainer, Any, ContactDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is ContactContainer

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_contact, parent, false))
        // The position is read when the click happens, not when the holder is created, so a
        // recycled holder reports the row it shows now. During a removal it can be
        // RecyclerView.NO_POSITION (-1), which the callbacks must tolerate.
        holder.itemView.onClick { callback(holder.bindingAdapterPosition) }
        holder.tvFollow.onClick { followCallback(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(item: ContactContainer, holder: Holder, payloads: MutableList<Any>) {
        val user = item.contact
        ImageLoader.loadAsCircular(holder.ivAvatar, user.avatar?.thumbX2, R.drawable.bg_members_placeholder)
        holder.tvName.text = user.fullName
        // A FollowingContactModel row always offers unfollow, even when the user's own flag is
        // false. Any other row follows isFollowedByCurrentUser.
        holder.tvFollow.setText(
            if (item is FollowingContactModel || user.isFollowedByCurrentUser) R.string.main_contacts_unfollow
            else R.string.main_contacts_follow
        )
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvFollow: TextView = itemView.findViewById(R.id.tvFollow)
    }
}

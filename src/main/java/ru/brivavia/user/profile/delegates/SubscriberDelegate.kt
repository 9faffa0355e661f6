/*
 * Binds each UserViewModel in a mixed list to an item_subscriber row that shows the avatar, an
 * optional photo frame and the first name, and reports taps through the callback. The holder keeps
 * the user it was last bound to. That lets the one click listener set when the row is created
 * report the right user after the row is recycled.
 */
package ru.brivavia.user.profile.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import ru.cherkizovo.R
import ru.brivavia.base.extensions.onClick
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.group.modify.addparticipant.UserViewModel

/**
 * One follower in the profile's horizontal strip: avatar with its photo frame and first name.
 */
class SubscriberDelegate(
    context: Context,
    private val callback: (UserViewModel) -> Unit
) : AbsListItemAdapterDelegate<UserViewModel, Any, SubscriberDelegate.Holder>() {

    /**
     * Created once from the constructor context and reused for every row this delegate inflates.
     */
    private val inflater = LayoutInflater.from(context)

    /**
     * Claims every UserViewModel. Items of other types are left to the other delegates of the same
     * adapter.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is UserViewModel

    override fun onCreateViewHolder(parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_subscriber, parent, false)).apply {
            // Set once per holder and reads holder.user only when tapped. Before the first bind
            // user is null, so a tap does nothing.
            itemView.onClick { user?.let(callback) }
        }

    override fun onBindViewHolder(item: UserViewModel, holder: Holder, payloads: MutableList<Any>) {
        // Must be refreshed on every bind so the click listener reports the user now shown, not
        // one from an earlier bind.
        holder.user = item
        holder.tvName.text = item.firstName
        ImageLoader.loadAsCircular(holder.ivAvatar, item.avatarUrl, R.drawable.bg_members_placeholder)
        // Hidden explicitly so a recycled holder does not keep another user's frame.
        holder.ivPhotolayer.visibility = if (item.photolayerUrl == null) View.GONE else View.VISIBLE
        // Called whether or not the frame url is null; the visibility set just above decides
        // whether anything shows.
        ImageLoader.loadAsCircular(holder.ivPhotolayer, item.photolayerUrl)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        val ivPhotolayer: ImageView = itemView.findViewById(R.id.ivPhotolayer)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        /**
         * Null until the first onBindViewHolder.
         */
        var user: UserViewModel? = null
    }
}

/*
 * Renders one chat participant row for a list adapter that accepts any ChatUser item. Creating a
 * holder inflates the row and routes taps, long presses and taps on the dots icon to Callback,
 * using the row's current adapter position. Binding fills the name and position, shows the online,
 * admin and dots markers, and sets the avatar: an initials placeholder coloured by ColorGenerator
 * is set first, then the photo URL is loaded.
 */
package ru.brivavia.chat.edit.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import nz.co.trademe.covert.Covert

import ru.cherkizovo.R
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.chat.people.TextDrawable
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.utils.DimensionUtils
import ru.brivavia.utils.helpers.ColorGenerator
import ru.brivavia.utils.helpers.UserNameHelper

import timber.log.Timber

/**
 * selfUserId hides the dots icon on the current user's own row; isWithDots decides whether it
 * appears on anyone else's row.
 */
class ChatParticipantDelegate(
    context: Context,
    private val colorGenerator: ColorGenerator,
    private val covert: Covert?,
    private val callback: Callback,
    private val isWithDots: Boolean = false,
    val selfUserId: Long,
) :
    AbsListItemAdapterDelegate<ChatUser, Any, ChatParticipantDelegate.Holder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * 48dp converted to pixels once, used as both width and height of the initials placeholder.
     */
    private val photoSize = DimensionUtils.dp(48f)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is ChatUser
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_chat_participant, parent, false)
        val holder = Holder(view)
        holder.itemView.setOnClickListener {
            // bindingAdapterPosition is read when the click happens, so the callback gets the
            // row's current position after items shift; it can be RecyclerView.NO_POSITION if the
            // row has just been removed.
            callback.onUserClick(holder.bindingAdapterPosition)
        }
        holder.itemView.setOnLongClickListener {
            callback.proceedLongClick(holder.bindingAdapterPosition)
            true
        }
        // A tap on the dots icon calls the same handler as a long press on the row.
        holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivDots).setOnClickListener {
            callback.proceedLongClick(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(item: ChatUser, holder: Holder, payloads: MutableList<Any?>) {
        holder.itemView.findViewById<TextView>(ru.brivavia.app.R.id.username).text = item.fullName
        holder.itemView.findViewById<TextView>(ru.brivavia.app.R.id.tvPosition).text = item.position
        // Online state is read from OnlineUsersHolder only at bind time, so the marker changes
        // only when the row is rebound.
        holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivOnlineStatus).visibility =
            if (OnlineUsersHolder.isOnline(item.id)) View.VISIBLE else View.GONE
        val adminView = holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivAdmin)
        adminView.visibility = if (item.isAdmin) View.VISIBLE else View.GONE
        val dotsView = holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivDots)
        // For example, with isWithDots true and selfUserId 7, the row of user 7 hides the dots and
        // the row of user 8 shows them.
        dotsView.visibility = if (isWithDots && item.id != selfUserId) View.VISIBLE else View.GONE

        // With a null covert, no corner flag is drawn.
        covert?.drawCornerFlag(holder)

        holder.bindAvatar(item, colorGenerator.from(item), photoSize)
    }

    interface Callback {

        fun onUserClick(position: Int)

        fun proceedLongClick(position: Int)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindAvatar(item: ChatUser, color: Int, size: Int) {
            itemView.findViewById<SimpleDraweeView>(ru.brivavia.app.R.id.sdvPhoto).apply {
                // The initials placeholder is shown while the photo at urlPhoto loads.
                hierarchy.setPlaceholderImage(
                    TextDrawable(size, size, color, UserNameHelper.getInitials(item.fullName), true)
                )
            }
            Timber.i(item.urlPhoto)
            itemView.findViewById<SimpleDraweeView>(ru.brivavia.app.R.id.sdvPhoto).setImageURI(item.urlPhoto)
        }
    }
}

/*
 * Displays Notification objects as rows of a delegate-based list adapter. isForViewType claims
 * only Notification items. onCreateViewHolder inflates item_notification and reports taps as a
 * position through the callback. onBindViewHolder fills the photo, message and date, and colors
 * the background by read state and type.
 */
package ru.brivavia.main.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import org.jetbrains.anko.onClick
import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.data.notifications.NotificationType
import ru.brivavia.domain.notifications.Notification
import ru.brivavia.utils.DateFormatter
import ru.brivavia.utils.fromHtml

class NotificationDelegate(
    private val context: Context,
    private val callback: (Int) -> Unit
) :
    AbsListItemAdapterDelegate<Notification, Any, NotificationDelegate.Holder>() {

    /**
     * The inflater and formatter are built once from the constructor context and shared by every
     * row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val dateFormatter = DateFormatter(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is Notification

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_notification, parent, false)
        val holder = Holder(root)
        // The listener is attached once, but the position is read at tap time, so a recycled
        // holder reports its current row. It can be RecyclerView.NO_POSITION (-1) if the row is no
        // longer bound.
        holder.itemView.onClick {
            callback(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(item: Notification, viewHolder: Holder, payloads: MutableList<Any>) {
        // If there is no photo or no maxAvailable, the placeholder is set directly. Otherwise the
        // image loads as a circle with the same placeholder.
        if (item.photo?.maxAvailable == null) {
            viewHolder.ivPhoto.setImageResource(R.drawable.bg_members_placeholder)
        } else {
            ImageLoader.loadAsCircular(viewHolder.ivPhoto, item.photo?.maxAvailable, R.drawable.bg_members_placeholder)
        }

        // The HTML is converted to styled text and then trimmed, so leading and trailing
        // whitespace left by the markup is dropped.
        viewHolder.tvMessage.text = item.messageHtml.fromHtml()?.trim()
        viewHolder.tvDate.text = dateFormatter.format(item.modificationDate)

        val isPrivateMessage = NotificationType.fromString(item.type) == NotificationType.GOTO_PRIVATEMESSAGE
        // Only unread items that are not private messages get grey; for example, an unread
        // private-message notification stays plain.
        if (!item.isRead && !isPrivateMessage) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey100))
        } else {
            // Clearing the background is required because holders are reused; without it a
            // recycled row would keep a previous item's grey.
            viewHolder.itemView.background = null
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPhoto = itemView.findViewById<View>(R.id.ivPhoto) as ImageView
        val tvMessage = itemView.findViewById<View>(R.id.tvMessage) as TextView
        val tvDate = itemView.findViewById<View>(R.id.tvDate) as TextView
    }
}

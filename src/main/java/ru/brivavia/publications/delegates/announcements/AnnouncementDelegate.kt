/*
 * Displays Announcement items in a RecyclerView whose list holds mixed item types. isForViewType
 * claims only Announcement items. onCreateViewHolder inflates the card and sends clicks to the
 * callback with the holder's current adapter position. onBindViewHolder sets the title, loads the
 * large image with a random gradient, and shows or hides the active indicator from the item's
 * viewed flag.
 */
package ru.brivavia.publications.delegates.announcements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.network.response.announcements.Announcement
import ru.brivavia.utils.RandomGradient

import timber.log.Timber

class AnnouncementDelegate(val context: Context, val callback: (position: Int) -> Unit) :
    AbsListItemAdapterDelegate<Announcement, Any, AnnouncementDelegate.Holder>() {

    /**
     * The inflater is built once from the constructor context and reused for every holder.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName) as TextView
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage) as ImageView
        val cardViewActiveIndicator: CardView =
            itemView.findViewById(R.id.cardViewActiveIndicator) as CardView
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Announcement
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {

        val view = inflater.inflate(R.layout.item_publication_announcement, parent, false)
        val holder = Holder(view)
        // The listener is attached once per holder. Because bindingAdapterPosition is read at
        // click time, the callback gets the holder's current position after rebinding or moves.
        holder.itemView.onClick {
            callback.invoke(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(
        item: Announcement,
        holder: Holder,
        payloads: MutableList<Any>
    ) {
        holder.apply {
            tvName.text = item.title
            // A new gradient is picked on every bind, so the same item can get a different
            // gradient each time it is rebound.
            val gradient = RandomGradient.get()
            ImageLoader.loadDrawable(ivImage, item.largeUrl, gradient)

            Timber.i("Reloading AnnouncementDelegate from MainPublications: ${item.isViewed}")
            // The indicator is hidden for viewed items and shown for items not yet viewed.
            if (item.isViewed) {
                cardViewActiveIndicator.visibility = View.GONE
            } else {
                cardViewActiveIndicator.visibility = View.VISIBLE
            }
        }
    }
}

/*
 * Displays AnnouncementSource groups in a RecyclerView whose list holds mixed item types, reusing
 * the announcement card layout. Clicks report the holder's current adapter position to the
 * callback. Each bind shows the group title, loads the group or first-announcement image with a
 * random gradient, and shows the active indicator unless every announcement in the group is
 * viewed.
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
import ru.brivavia.domain.network.response.announcements.AnnouncementSource
import ru.brivavia.utils.RandomGradient

import timber.log.Timber

class AnnouncementSourceDelegate(val context: Context, val callback: (position: Int) -> Unit) :
    AbsListItemAdapterDelegate<AnnouncementSource, Any, AnnouncementSourceDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName) as TextView
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage) as ImageView
        val cardViewActiveIndicator: CardView =
            itemView.findViewById(R.id.cardViewActiveIndicator) as CardView
    }

    override fun isForViewType(
        item: Any,
        items: MutableList<Any>,
        position: Int
    ): Boolean {
        return item is AnnouncementSource
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        // This is the same layout AnnouncementDelegate inflates, so the Holder looks up the same
        // view ids.
        val view = inflater.inflate(R.layout.item_publication_announcement, parent, false)
        val holder = Holder(view)
        holder.itemView.onClick {
            // bindingAdapterPosition is read when the click happens, not when the holder is
            // created, so it follows rebinding.
            callback.invoke(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(
        item: AnnouncementSource,
        holder: Holder,
        payloads: MutableList<Any>
    ) {
        Timber.i("Binding: $item")
        // A gradient is chosen anew on each bind, so repeated binds of one group may show
        // different gradients.
        val gradient = RandomGradient.get()
        // If groupDetail is null, the title is set to null and the TextView shows no text.
        holder.tvName.text = item.groupDetail?.title
        // all() returns true for an empty list, so a group without announcements counts as viewed
        // and its indicator is hidden. For example, [viewed, not viewed] gives false and the
        // indicator is shown.
        val isViewedGroup = item.announcements.all { it.isViewed }
        // Uses the group image and falls back to the first announcement's image, or an empty URL
        // when there are no announcements.
        ImageLoader.loadDrawable(
            holder.ivImage,
            item.groupDetail?.largeUrl ?: item.announcements.firstOrNull()?.largeUrl ?: "",
            gradient
        )
        // This bind hides the indicator for viewed groups and shows it otherwise.
        if (isViewedGroup) {
            holder.cardViewActiveIndicator.visibility = View.GONE
        } else {
            holder.cardViewActiveIndicator.visibility = View.VISIBLE
        }
    }
}

/*
 * Renders each UserViewModel in a list as a row with a circular avatar and a first name parsed
 * from the full name. Row taps go to the Callback as adapter positions. Holder looks up its two
 * views once, so binding only sets the image and the text.
 */
package ru.brivavia.group.modify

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
import ru.brivavia.base.FullNameParser
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.group.modify.addparticipant.UserViewModel

class ParticipantDelegate(
    context: Context,
    private val callback: Callback,
) : AbsListItemAdapterDelegate<UserViewModel, Any, ParticipantDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is UserViewModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_create_group_participant, parent, false)
        return Holder(view).apply {
            itemView.onClick {
                // bindingAdapterPosition is read at tap time, so it gives the row's current
                // position. RecyclerView returns NO_POSITION (-1) if the holder is no longer
                // bound.
                callback.onItemClick(bindingAdapterPosition)
            }
        }
    }

    override fun onBindViewHolder(
        item: UserViewModel,
        viewHolder: Holder,
        payloads: MutableList<Any>,
    ) {
        ImageLoader.loadAsCircular(
            imageView = viewHolder.ivAvatar,
            url = item.avatarUrl,
            placeholder = R.drawable.bg_members_placeholder
        )
        // Only the parsed first name is shown, not the full name.
        viewHolder.tvName.text = FullNameParser.parseFirstName(item.name)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(ru.brivavia.app.R.id.ivAvatar)
        val tvName: TextView = view.findViewById(ru.brivavia.app.R.id.tvName)
    }

    interface Callback {
        fun onItemClick(adapterPosition: Int)
    }
}

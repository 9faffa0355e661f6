/*
 * Supplies a list adapter with one fixed row kind: any AddParticipantItem in the list becomes an
 * inflated row, and a tap on that row is passed to the Callback. The row shows no item data, so
 * all the work happens when the view is created and binding does nothing.
 */
package ru.brivavia.group.modify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R

class AddParticipantDelegate(
    context: Context,
    val callback: Callback,
) : AbsListItemAdapterDelegate<AddParticipantDelegate.AddParticipantItem, Any, AddParticipantDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is AddParticipantItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_add_participant, parent, false)
        return Holder(view).apply {
            // The listener is attached once per holder at creation, so recycled rows keep it
            // without any rebinding.
            itemView.onClick {
                callback.onAddParticipantClick()
            }
        }
    }

    override fun onBindViewHolder(
        item: AddParticipantItem,
        viewHolder: Holder,
        payloads: MutableList<Any>,
    ) = Unit

    class AddParticipantItem

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    interface Callback {
        fun onAddParticipantClick()
    }
}

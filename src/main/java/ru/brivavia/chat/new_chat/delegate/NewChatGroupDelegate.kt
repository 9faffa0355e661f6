/*
 * Shows NewChatGroup entries in a RecyclerView list as rows inflated from item_new_group, and
 * sends a tap on the row to the Callback. The click listener is attached once, when the holder is
 * created. Binding sets nothing per item, so every NewChatGroup row looks the same.
 */
package ru.brivavia.chat.new_chat.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R

class NewChatGroupDelegate(
    context: Context,
    private val callback: Callback
) :
    AbsListItemAdapterDelegate<NewChatGroup, Any, NewChatGroupDelegate.Holder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
        item is NewChatGroup

    override fun onCreateViewHolder(parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_new_group, parent, false)).apply {
            // Set at creation rather than in onBindViewHolder, so a recycled holder keeps the
            // listener without attaching it again.
            itemView.setOnClickListener { callback.onNewGroupClick() }
        }

    override fun onBindViewHolder(item: NewChatGroup, holder: Holder, payloads: MutableList<Any>) {

    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Callback {
        fun onNewGroupClick()
    }
}

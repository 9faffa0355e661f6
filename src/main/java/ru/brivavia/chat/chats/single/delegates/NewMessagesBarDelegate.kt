/*
 * Draws a divider bar in a chat RecyclerView list. The delegate takes only list items equal to the
 * NEW_MESSAGES marker string, inflates the bar layout for them and puts the item's text into the
 * holder's TextView.
 */
package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.cherkizovo.R
import ru.brivavia.base.pagination.chat.AbstractAdapterDelegate

class NewMessagesBarDelegate(
    context: Context
) : AbstractAdapterDelegate<String, Any, NewMessagesBarDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<*>, position: Int): Boolean {
        // Matching uses string equality, so any other String item is not claimed by this delegate.
        return item is String && item == NEW_MESSAGES
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        // Passing false for attachToRoot leaves adding the view to RecyclerView.
        return Holder(inflater.inflate(R.layout.item_new_messages_bar, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: String, payloads: List<Any>) {
        holder.text.text = item
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val text: TextView = itemView.findViewById(ru.brivavia.app.R.id.textView)
    }

    companion object {
        /**
         * This marker is put into the item list where the bar should appear.
         */
        const val NEW_MESSAGES = "NEW_MESSAGES"
    }
}

/*
 * Shows chat messages that are neither bubble nor sticker messages as plain text rows.
 * isForViewType picks the items, onCreateViewHolder inflates the header layout, and
 * onBindViewHolder fills it with the message text on each bind.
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
import ru.brivavia.chat.extensions.getText
import ru.brivavia.domain.messenger.message.MessageModel

import timber.log.Timber

class SystemMessageDelegate(context:Context) : AbstractAdapterDelegate<MessageModel, Any, SystemMessageDelegate.Holder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<*>, position: Int): Boolean {
        // Bubble and sticker messages are left for other delegates.
        return item is MessageModel && !item.isBubbleMessage && !item.isStickerMessage
    }

    override fun onCreateViewHolder(parent: ViewGroup): SystemMessageDelegate.Holder {

        // The RecyclerView attaches the view itself, so attachToRoot is false.
        val view = inflater.inflate(R.layout.item_message_header, parent, false)

        return Holder(view)
    }

    override fun onBindViewHolder(holder: SystemMessageDelegate.Holder, item: MessageModel, payloads: MutableList<Any>) {
        Timber.i("Binding text maan: " + item.getText())

        holder?.text?.text = item.getText()
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast requires the layout root to be a TextView; otherwise creating the holder throws
         * ClassCastException.
         */
        var text: TextView = itemView as TextView
    }
}

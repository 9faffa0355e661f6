/*
 * Shows a date separator row: bind formats the message's creation time into tvDate and clears any
 * click listener on it. A null message leaves whatever text the recycled view already had.
 */
package ru.brivavia.chat.chats.single.delegates

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.brivavia.base.extensions.formatDate
import ru.brivavia.domain.messenger.message.MessageModel

class DateMessageViewHolder(private val viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {

    fun bind(message: MessageModel?) {
        if (message == null) return

        viewHolder.findViewById<TextView>(ru.brivavia.app.R.id.tvDate).text =
            formatDate(message.createdAt)

        viewHolder.findViewById<TextView>(ru.brivavia.app.R.id.tvDate).setOnClickListener(null)
    }

}

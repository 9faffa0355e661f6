/*
 * Shows messages in two row kinds: a date header and a message. setMessages builds a flat row list
 * with a header wherever the formatted day changes from the message before, then redraws
 * everything. View types, holder creation and binding all read that list, and message clicks go to
 * the callback.
 */
package ru.brivavia.chat.chats.single.delegates

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.cherkizovo.R
import ru.brivavia.base.extensions.formatDate
import ru.brivavia.domain.messenger.message.MessageModel

/**
 * The messages found in a chat, each day headed by its date.
 */
class ChatMessageListAdapter(private val callback: ChatAdapterCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Given to every message holder.
     */
    interface ChatAdapterCallback {
        fun onMessageClick(message: MessageModel)
        fun onMessageLinkClick(link: String)
    }

    /**
     * (true, message) is the date row before the first message of a day; (false, message) a
     * message row.
     */
    private val rows = ArrayList<Pair<Boolean, MessageModel>>()

    /**
     * Three messages, Monday, Monday, Tuesday, give five rows: date, message, message, date,
     * message. Input should be grouped by day; days that alternate repeat their headers.
     */
    fun setMessages(messages: List<MessageModel>) {
        rows.clear()
        var day: String? = null
        messages.forEach {
            val messageDay = formatDate(it.createdAt)
            if (messageDay != day) {
                day = messageDay
                rows.add(true to it)
            }
            rows.add(false to it)
        }
        // The whole list is rebuilt, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position].first) TYPE_DATE else TYPE_MESSAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_DATE) {
            DateMessageViewHolder(inflater.inflate(R.layout.item_message_date, parent, false))
        } else {
            SearchMessageViewHolder(inflater.inflate(R.layout.item_message_search, parent, false), callback)
        }
    }

    /**
     * A date row binds the message that follows it, from which the holder shows the day.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = rows[position].second
        when (holder) {
            is DateMessageViewHolder -> holder.bind(message)
            is SearchMessageViewHolder -> holder.bind(message)
        }
    }

    private companion object {
        const val TYPE_DATE = 0
        const val TYPE_MESSAGE = 1
    }
}

package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ru.brivavia.base.DelegationAdapter
import ru.brivavia.domain.messenger.message.Button
import ru.brivavia.domain.messenger.message.MessageModel

/**
 * The messages of a conversation, newest first (for a reversed list): bubbles, stickers, system
 * events, the found message of a search and the new-messages bar. A long press selects messages
 * (action mode); while some are selected a tap adds or removes one.
 */
class MessagesAdapter(
    context: Context,
    val callback: Callback,
    val selfUserId: Long
) : DelegationAdapter() {

    interface Callback : MessageBindHelper.Callback, MessageImageAdapter.Callback {
        /**
         * A tap outside action mode; [view] is the message row.
         */
        fun onMessageClick(view: View, message: MessageModel)

        fun onSelectionChanged(selected: List<MessageModel>)

        fun onBotButtonClick(message: MessageModel, button: Button)
    }

    var isOneToOneChat = false

    /**
     * The position of the message found by a search, -1 for none.
     */
    var posForHighlight = -1

    val selected = LinkedHashSet<MessageModel>()

    val isActionMode get() = selected.isNotEmpty()

    init {
        delegatesManager
            .addDelegate(SearchDelegate(callback, context, this))
            .addDelegate(MessageDelegate(context, this, true))
            .addDelegate(MessageDelegate(context, this, false))
            .addDelegate(SystemMessageDelegate(context))
            .addDelegate(NewMessagesBarDelegate(context))
    }

    fun proceedLongClick(holder: RecyclerView.ViewHolder) {
        proceedActionMode(holder)
    }

    /**
     * Selects the message of [holder], or unselects it.
     */
    fun proceedActionMode(holder: RecyclerView.ViewHolder) {
        val message = items.getOrNull(holder.bindingAdapterPosition) as? MessageModel ?: return
        if (!selected.remove(message)) selected.add(message)
        notifyItemChanged(holder.bindingAdapterPosition)
        callback.onSelectionChanged(selected.toList())
    }

    fun proceedQuickClick(holder: RecyclerView.ViewHolder) {
        val message = items.getOrNull(holder.bindingAdapterPosition) as? MessageModel ?: return
        callback.onMessageClick(holder.itemView, message)
    }

    fun clearSelection() {
        selected.clear()
        notifyDataSetChanged()
        callback.onSelectionChanged(emptyList())
    }

    /**
     * In a group chat an incoming message shows its author's photo only below the last of a run
     * of messages by the same author (the newer neighbour is at the previous position).
     */
    fun isNeedShowAvatar(item: MessageModel): Boolean =
        (items.getOrNull(items.indexOf(item) - 1) as? MessageModel)?.authorId != item.authorId
}

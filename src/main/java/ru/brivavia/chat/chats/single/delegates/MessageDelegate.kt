/*
 * Draws bubble and sticker messages in the chat list. MessagesAdapter registers two instances of
 * it, one for each direction, and each one claims only the messages whose author matches its
 * direction. onCreateViewHolder does the per-row setup once: alignment, bubble colour, and click
 * and long-click handling. Those taps are forwarded to MessagesAdapter, which either starts or
 * extends selection, or reports a plain tap. onBindViewHolder stores the message on the Holder,
 * sets the selection highlight and the author views, then leaves the content to MessageBindHelper.
 * The listeners read holder.message when they fire, so they always act on the message bound last.
 */
package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_message.view.*

import ru.cherkizovo.R
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.chat.AbstractAdapterDelegate
import ru.brivavia.domain.messenger.message.MessageModel

/**
 * A message bubble (text, quote, forwards, images, videos, files, bot buttons) or a sticker, of
 * the user ([isOutgoing], at the right) or of others (at the left, with the author in group chats).
 */
class MessageDelegate(
    context: Context,
    private val adapter: MessagesAdapter,
    private val isOutgoing: Boolean
) : AbstractAdapterDelegate<MessageModel, Any, MessageDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * One helper per delegate, sharing the adapter's callback.
     */
    private val bindHelper = MessageBindHelper(context, adapter.callback)
    /**
     * Row background for messages that are in the adapter's selected set.
     */
    private val selectedColor = ContextCompat.getColor(context, R.color.chat_message_selected)

    /**
     * A message is claimed only when it is a bubble or a sticker and its direction matches this
     * delegate. For example, a message whose authorId equals selfUserId gives true == isOutgoing,
     * which only the outgoing instance accepts.
     */
    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean =
        item is MessageModel && (item.isBubbleMessage || item.isStickerMessage) &&
                (item.authorId == adapter.selfUserId) == isOutgoing

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        // Everything below runs once per created row, not on each bind.
        val holder = Holder(inflater.inflate(R.layout.item_message, parent, false))
        with(holder.itemView) {
            (llMessage.layoutParams as FrameLayout.LayoutParams).gravity = if (isOutgoing) Gravity.END else Gravity.START
            llBubble.setBackgroundResource(if (isOutgoing) R.color.chat_bubble_outgoing else R.color.grey100)
            // While any message is selected, a tap toggles this row's selection. Otherwise it
            // reports a plain tap on the message.
            val onClick = View.OnClickListener {
                if (adapter.isActionMode) adapter.proceedActionMode(holder) else adapter.proceedQuickClick(holder)
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            val onLongClick = View.OnLongClickListener {
                adapter.proceedLongClick(holder)
                true
            }
            // The text takes touches itself for its links, so it gets the row's listeners too.
            setOnClickListener(onClick)
            tvMessage.setOnClickListener(onClick)
            setOnLongClickListener(onLongClick)
            tvMessage.setOnLongClickListener(onLongClick)
            // The author's id is read from the message bound at tap time. Before the first bind,
            // holder.message is null and nothing happens.
            authorPhoto.setOnClickListener { view -> holder.message?.let { adapter.callback.onProfileClick(view.id, it.authorId) } }
            rvButtons.layoutManager = LinearLayoutManager(context)
            // The bot buttons adapter gets its delegate only once, here. getOrNull ignores a
            // position that the current message's buttons do not have.
            rvButtons.adapter = holder.buttonsAdapter.apply {
                delegatesManager.addDelegate(BotButtonDelegate(context) { position ->
                    holder.message?.let { message ->
                        message.buttonsContainer?.buttons?.getOrNull(position)?.let { adapter.callback.onBotButtonClick(message, it) }
                    }
                })
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, item: MessageModel, payloads: List<Any>) {
        // Set first, so the listeners made in onCreateViewHolder see this item.
        holder.message = item
        with(holder.itemView) {
            // Membership uses the LinkedHashSet lookup, so equals and hashCode of MessageModel
            // decide the highlight.
            setBackgroundColor(if (item in adapter.selected) selectedColor else Color.TRANSPARENT)
            // The author is shown only for incoming messages in group chats.
            val showAuthor = !isOutgoing && !adapter.isOneToOneChat
            authorName.visibility = if (showAuthor) View.VISIBLE else View.GONE
            // INVISIBLE, unlike GONE, keeps the photo's space, so rows without a photo in a run
            // keep the same indent.
            authorPhoto.visibility = when {
                !showAuthor -> View.GONE
                adapter.isNeedShowAvatar(item) -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
        // Content is bound after the row-level state above.
        bindHelper.bind(holder, item, isOutgoing)
    }

    /**
     * Keeps the adapters of its inner lists, so a recycled row reuses them.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The message last bound to this row, read by the click listeners. It is null until the
         * first bind.
         */
        var message: MessageModel? = null
        /**
         * Created together with the holder and attached to rvButtons in onCreateViewHolder.
         */
        val buttonsAdapter = DelegationAdapter()
        /**
         * These three stay null until MessageBindHelper first needs them for this row, and are
         * then reused on each bind.
         */
        internal var forwardAdapter: ForwardMessageAdapter? = null
        internal var imageAdapter: MessageImageAdapter? = null
        internal var videoAdapter: MessageVideoAdapter? = null
    }
}

/*
 * Renders message rows flagged as search results inside the MessagesAdapter delegate list.
 * isForViewType claims a MessageModel only when isSearchMessage is set. onCreateViewHolder
 * inflates the row and wires its click and long-click listeners once. onBindViewHolder fills the
 * text, time and author views. Every touch is routed back to the owning MessagesAdapter, whose
 * action-mode flag picks between selection and quick click when the tap happens, while link taps
 * in the text go to the callback.
 */
package ru.brivavia.chat.chats.single.delegates

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import ru.cherkizovo.R
import ru.brivavia.app.R as AppR
import ru.brivavia.base.extensions.CompatUtils
import ru.brivavia.base.extensions.formatTimeHm
import ru.brivavia.base.pagination.chat.AbstractAdapterDelegate
import ru.brivavia.base.pagination.chat.DelegationAdapter
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.publications.delegates.LargeLinkMovementMethod
import ru.brivavia.utils.handleUrlClicks

import timber.log.Timber

class SearchDelegate constructor(
    private val callback: MessagesAdapter.Callback,
    context: Context,
    private val adapter: MessagesAdapter
) :
    AbstractAdapterDelegate<MessageModel, Any, SearchDelegate.Holder>() {
    private val inflater = LayoutInflater.from(context)
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is MessageModel && item.isSearchMessage
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val v = inflater.inflate(R.layout.item_message_search, parent, false)
        return Holder(v).also { setClickListeners(it) }
    }

    /**
     * Listeners are attached once per holder and read the holder when they fire, so they act on
     * whichever message is bound at that moment. tvMessage gets its own copies of the same
     * handlers because bindSearch makes it clickable with a link movement method, so it can take
     * touches that would otherwise reach itemView.
     */
    private fun setClickListeners(holder: Holder) {
        holder.itemView.setOnClickListener {
            if (adapter.isActionMode) {
                adapter.proceedActionMode(holder)
            } else
                adapter.proceedQuickClick(holder)
        }
        holder.itemView.setOnLongClickListener {
            adapter.proceedLongClick(holder)
            return@setOnLongClickListener true
        }
        holder.tvMessage.setOnLongClickListener {
            adapter.proceedLongClick(holder)
            return@setOnLongClickListener true
        }

        holder.tvMessage.setOnClickListener {
            if (adapter.isActionMode) {
                adapter.proceedActionMode(holder)
            } else
                adapter.proceedQuickClick(holder)
        }
    }

    private fun setAdapter(holder: Holder): DelegationAdapter<Any> {
        return DelegationAdapter()
    }


    override fun onBindViewHolder(
        holder: Holder,
        item: MessageModel,
        payloads: MutableList<Any>
    ) {
        holder.message = item
        // A null or empty text skips every view update below, so only holder.message changes for
        // such an item.
        if (!item.message.isNullOrEmpty()) {
            bindSearch(holder, item, adapter, callback)

            val adapter = setAdapter(holder)
            item.buttonsContainer?.let { adapter.addAll(it.buttons) }
            when {
                // In a one-to-one chat the author photo and name keep whatever visibility they
                // already had.
                this.adapter.isOneToOneChat -> {
                }
                this.adapter.isNeedShowAvatar(item) -> {
                    holder.itemView.findViewById<SimpleDraweeView>(AppR.id.authorPhoto)
                        .apply { visibility = View.VISIBLE }
                    holder.itemView.findViewById<TextView>(AppR.id.authorName)
                        .apply { visibility = View.VISIBLE }
                    holder.itemView.findViewById<TextView>(AppR.id.authorName).apply {
                        text = item.authorFullName
                    }
                }
                else -> {
                    // INVISIBLE keeps the photo's space reserved in the row, while GONE removes
                    // the name line from the layout.
                    holder.itemView.findViewById<SimpleDraweeView>(AppR.id.authorPhoto)
                        .apply { visibility = View.INVISIBLE }
                    holder.itemView.findViewById<TextView>(AppR.id.authorName)
                        .apply { visibility = View.GONE }
                }
            }
        }
    }

    private fun bindSearch(
        holder: Holder,
        message: MessageModel,
        adapter: MessagesAdapter,
        callback: MessageBindHelper.Callback
    ) {
        Timber.d("Log: bindSearch = ${message.message} - ${message.messageType} - ${message.messageType} - $message")
        // A highlight animation belongs to one adapter position. When this holder is bound at a
        // position other than posForHighlight, the animator is cancelled and dropped so the
        // highlight does not carry over. For example, a holder animating while posForHighlight is
        // 5 and then rebound at position 9 loses its animator.
        if (holder.highlightAnimator != null) {
            if (holder.bindingAdapterPosition != adapter.posForHighlight) {
                holder.highlightAnimator?.cancel()
                holder.highlightAnimator = null
            }
        }

        // The text is parsed as HTML, so links in the markup become spans that handleUrlClicks can
        // intercept and pass to onMessageLinkClicked.
        holder.tvMessage.text = message.message?.let { CompatUtils.fromHtmlCompat(it) }
        holder.tvMessage.isClickable = true
        holder.tvMessage.movementMethod = LargeLinkMovementMethod.getInstance()
        holder.tvMessage.handleUrlClicks{
            callback.onMessageLinkClicked(it)
            Timber.d("Clicked on found span: $it")
        }
        holder.tvSendTime.text = formatTimeHm(message.createdAt)
    }
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var message: MessageModel? = null

        /**
         * This is the running highlight animation for the row, if any. bindSearch cancels and
         * clears it when the holder is bound away from posForHighlight.
         */
        internal var highlightAnimator: ValueAnimator? = null

        // общие
        var itemContext: Context? = itemView.context
        var tvMessage: TextView = itemView.findViewById(AppR.id.tvMessage)
        var tvSendTime: TextView = itemView.findViewById(AppR.id.tvSendTime)
        var layoutIsSelectedFalse = itemView.findViewById<ImageView>(AppR.id.layoutIsSelectedFalse)

        // прикрепленное изображение
        internal var imageAdapter: MessageImageAdapter? = null
    }

}

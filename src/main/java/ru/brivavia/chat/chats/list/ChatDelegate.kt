/*
 * Binds ChatModel items in a delegate-based list adapter and claims no other item type. Values
 * used on every bind (inflater, photo size, fallback color) are computed once per delegate. Each
 * holder remembers the chat it shows, so the click listener, set once when the holder is created,
 * always reports the chat bound at the time of the click.
 */
package ru.brivavia.chat.chats.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import kotlinx.android.synthetic.main.item_chat.view.*

import ru.cherkizovo.R
import ru.brivavia.base.extensions.formatTimeHm
import ru.brivavia.chat.extensions.displayPhoto
import ru.brivavia.chat.extensions.displayTitle
import ru.brivavia.chat.extensions.otherUser
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.chat.people.TextDrawable
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.message.MessageTypeEnum
import ru.brivavia.utils.DimensionUtils
import ru.brivavia.utils.StringUtils
import ru.brivavia.utils.helpers.ColorGenerator
import ru.brivavia.utils.helpers.UserNameHelper

/**
 * A chat row: picture, title, last message (or who is typing), its time and the unread count. In
 * selection mode the row has a check box that shows isInActionMode.
 */
class ChatDelegate(
    context: Context,
    private val selfUserId: Long,
    private val colorGenerator: ColorGenerator,
    private val isSelectionMode: Boolean,
    private val onClick: (ChatModel) -> Unit
) : AbsListItemAdapterDelegate<ChatModel, Any, ChatDelegate.Holder>() {

    /**
     * Computed once and reused for every row.
     */
    private val inflater = LayoutInflater.from(context)
    /**
     * Used as both width and height of the initials placeholder.
     */
    private val photoSize = DimensionUtils.dp(48f)
    /**
     * Placeholder color used when the chat has no users to take a color from.
     */
    private val accent = ContextCompat.getColor(context, R.color.accent)

    /**
     * Items of other types in the same adapter are left to other delegates.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is ChatModel

    override fun onCreateViewHolder(parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.item_chat, parent, false)).apply {
            // Reads holder.chat at click time, so a recycled row reports its current chat; a
            // holder not yet bound ignores clicks.
            itemView.setOnClickListener { chat?.let(onClick) }
        }

    override fun onBindViewHolder(item: ChatModel, holder: Holder, payloads: MutableList<Any>) {
        // Stored before the views are filled, so a click always sees the chat shown.
        holder.chat = item
        val other = item.otherUser(selfUserId)
        val title = item.displayTitle(selfUserId)
        with(holder.itemView) {
            tvChatTitle.text = title
            // The color comes from the other user, else from the first participant, else the
            // accent color when the chat has no users.
            val color = (other ?: item.users.firstOrNull())?.let { colorGenerator.from(it) } ?: accent
            // The initials of the title show until the photo loads, or in its place.
            sdvChatPhoto.hierarchy.setPlaceholderImage(
                TextDrawable(photoSize, photoSize, color, UserNameHelper.getInitials(title), true)
            )
            sdvChatPhoto.setImageURI(item.displayPhoto(selfUserId))
            // The dot needs another user who is currently online; when otherUser gives null, it is
            // hidden.
            ivOnlineStatus.visibility = if (other != null && OnlineUsersHolder.isOnline(other.id)) View.VISIBLE else View.GONE
            val last = item.lastMessage
            // Order of choice: typing wins over the last message, a sticker shows a fixed label,
            // and anything else shows its text with HTML removed and trimmed. Two typists show
            // joined by ", ".
            tvLastMessage.text = when {
                item.isTyping -> context.getString(R.string.chat_typing, item.typingPersons.joinToString())
                last?.messageType == MessageTypeEnum.STICKER -> context.getString(R.string.chat_sticker)
                else -> StringUtils.fromHtmlCompat(last?.text).toString().trim()
            }
            // Empty when the chat has no last message.
            tvChatTime.text = last?.let { formatTimeHm(it.getBasedCreatedAt()) }
            // Zero hides the badge, though its text is still set.
            tvUnreadCount.visibility = if (item.unreadMessagesCount > 0) View.VISIBLE else View.GONE
            tvUnreadCount.text = item.unreadMessagesCount.toString()
            // The check box is shown only in selection mode and shows the item's isInActionMode.
            cbChatSelected.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
            cbChatSelected.isChecked = item.isInActionMode
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chat: ChatModel? = null
    }
}

/*
 * Binds one search-result message into a row, filling the author name, send time, avatar and text,
 * and reports taps through ChatAdapterCallback. bind looks up each view by id on every call and
 * does nothing for a null message. Link taps inside the text go to onMessageLinkClick, and taps on
 * the messageSearch container go to onMessageClick.
 */
package ru.brivavia.chat.chats.single.delegates

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import ru.cherkizovo.R
import ru.brivavia.app.R as AppR
import ru.brivavia.base.extensions.formatTimeHm
import ru.brivavia.chat.extensions.getText
import ru.brivavia.chat.people.TextDrawable
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.publications.delegates.LargeLinkMovementMethod
import ru.brivavia.utils.handleUrlClicks
import ru.brivavia.utils.helpers.UserNameHelper

class SearchMessageViewHolder(
    private val viewHolder: View,
    private val callBack: ChatMessageListAdapter.ChatAdapterCallback
) : RecyclerView.ViewHolder(viewHolder) {
    fun bind(message: MessageModel?) {
        message ?: return
        val size: Int =
            viewHolder.resources.getDimensionPixelSize(R.dimen.message_user_photo_size)
        val color = ContextCompat.getColor(viewHolder.context, R.color.accent)
        viewHolder.apply {
            findViewById<TextView>(AppR.id.authorName).text = message.authorFullName
            findViewById<TextView>(AppR.id.tvSendTime).text = formatTimeHm(message.createdAt)
            // The placeholder is a square of size by size pixels in the accent color showing the
            // author's initials. It is visible while the avatar loads, or when the avatar URL
            // yields no image.
            findViewById<SimpleDraweeView>(AppR.id.authorPhoto).hierarchy
                .setPlaceholderImage(
                    TextDrawable(
                        size, size, color,
                        UserNameHelper.getInitials(message.authorFullName),
                        true
                    )
                )
            findViewById<SimpleDraweeView>(AppR.id.authorPhoto).setImageURI(message.authorAvatarUrl)
            findViewById<TextView>(AppR.id.tvMessage).text = message.getText()
            // The link movement method and the clickable flag let spans in the text receive
            // touches.
            findViewById<TextView>(AppR.id.tvMessage).movementMethod =
                LargeLinkMovementMethod.getInstance()
            findViewById<TextView>(AppR.id.tvMessage).isClickable = true
            findViewById<TextView>(AppR.id.tvMessage).handleUrlClicks {
                callBack.onMessageLinkClick(it)
            }

            // A new listener is set on every bind and captures this message, so a recycled row
            // reports the message it currently shows.
            findViewById<ConstraintLayout>(AppR.id.messageSearch).setOnClickListener {
                callBack.onMessageClick(message)
            }
        }
    }
}

/*
 * Fills one message row from a MessageModel, so MessageDelegate can bind incoming and outgoing
 * bubbles the same way. bind sets every part of the row on every call: it shows or hides each part
 * and rewrites its content, because a recycled row may still hold the parts of the message it
 * showed before. The nested lists reuse adapters that are stored on MessageDelegate.Holder. Each
 * adapter is made the first time that list has items, and later binds only replace its contents.
 * Attached files are rebuilt as plain inflated views on each bind. Taps on links, authors and
 * files are passed to the shared Callback.
 */
package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.item_message.view.*

import ru.cherkizovo.R
import ru.brivavia.base.extensions.CompatUtils
import ru.brivavia.base.extensions.formatTimeHm
import ru.brivavia.chat.extensions.getText
import ru.brivavia.chat.people.TextDrawable
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.messenger.message.ReadStatusEnum
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.publications.AttachmentRouter
import ru.brivavia.publications.delegates.LargeLinkMovementMethod
import ru.brivavia.utils.handleUrlClicks
import ru.brivavia.utils.helpers.UserNameHelper

/**
 * Fills the parts of a message bubble (item_message) from a message; the parts it lacks are
 * hidden.
 */
class MessageBindHelper(private val context: Context, private val callback: MessagesAdapter.Callback) {

    /**
     * Extended by MessagesAdapter.Callback, whose instance is passed in here and also handed to
     * the forward, image and video adapters.
     */
    interface Callback {
        /**
         * Gets the link that handleUrlClicks reports for a tap inside the message text.
         */
        fun onMessageLinkClicked(link: String)

        /**
         * A tap on the author of a message; [viewId] is the tapped view.
         */
        fun onProfileClick(viewId: Int, authorId: Long)

        /**
         * A tap on a file or a video of a message.
         */
        fun onAttachedFileClick(attachment: Attachment)
    }

    /**
     * Used only by createFileView to inflate one view per attached file.
     */
    private val inflater = LayoutInflater.from(context)
    /**
     * Used as both the width and the height of the initials placeholder drawable.
     */
    private val photoSize = context.resources.getDimensionPixelSize(R.dimen.message_user_photo_size)
    /**
     * Background colour of the initials placeholder.
     */
    private val accent = ContextCompat.getColor(context, R.color.accent)

    /**
     * No part may be skipped here. A part left unset would keep the visibility or text of the
     * message this recycled row showed last.
     */
    fun bind(holder: MessageDelegate.Holder, message: MessageModel, isOutgoing: Boolean) = with(holder.itemView) {
        authorName.text = message.authorFullName
        // The initials drawable is the placeholder that the photo view shows while the avatar
        // loads, or when the avatar URL is absent.
        authorPhoto.hierarchy.setPlaceholderImage(
            TextDrawable(photoSize, photoSize, accent, UserNameHelper.getInitials(message.authorFullName), true)
        )
        authorPhoto.setImageURI(message.authorAvatarUrl)

        // The quote texts are assigned even when there is no quote, so they become null rather
        // than keeping an earlier quote.
        val quote = message.originalMessage
        llQuote.visibility = if (quote != null) View.VISIBLE else View.GONE
        tvQuoteAuthor.text = quote?.authorFullName
        tvQuoteText.text = quote?.getText()

        // A null list counts as empty, which hides the forwards list.
        val forwards = message.forwardMessages.orEmpty()
        rvForwards.visibility = if (forwards.isEmpty()) View.GONE else View.VISIBLE
        if (forwards.isNotEmpty()) {
            // The adapter is created only once per holder, together with its layout manager. A
            // later bind of the same row only replaces the items.
            val adapter = holder.forwardAdapter ?: ForwardMessageAdapter(context, callback, isOutgoing).also {
                holder.forwardAdapter = it
                rvForwards.layoutManager = LinearLayoutManager(context)
                rvForwards.adapter = it
            }
            adapter.replaceAll(forwards)
        }

        // Images and videos follow the same pattern as the forwards: hide when empty, otherwise
        // reuse or create the holder's adapter.
        val images = message.files?.images_2.orEmpty()
        rvImages.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
        if (images.isNotEmpty()) {
            val adapter = holder.imageAdapter ?: MessageImageAdapter(context, callback).also {
                holder.imageAdapter = it
                rvImages.layoutManager = LinearLayoutManager(context)
                rvImages.adapter = it
            }
            adapter.replaceAll(images)
        }

        val videos = message.files?.videos_2.orEmpty()
        rvVideos.visibility = if (videos.isEmpty()) View.GONE else View.VISIBLE
        if (videos.isNotEmpty()) {
            val adapter = holder.videoAdapter ?: MessageVideoAdapter(context, callback).also {
                holder.videoAdapter = it
                rvVideos.layoutManager = LinearLayoutManager(context)
                rvVideos.adapter = it
            }
            adapter.replaceAll(videos)
        }

        // The file views are dropped and inflated again for every bind. Visibility is read from
        // the child count afterwards, so two files give two children and VISIBLE, and none gives
        // GONE.
        llFiles.removeAllViews()
        message.files?.files_2.orEmpty().forEach { llFiles.addView(createFileView(it, isOutgoing, llFiles)) }
        llFiles.visibility = if (llFiles.childCount == 0) View.GONE else View.VISIBLE

        ivSticker.visibility = if (message.isStickerMessage) View.VISIBLE else View.GONE
        // The sticker image is loaded only for sticker messages. For other messages it is only
        // hidden.
        if (message.isStickerMessage) ImageLoader.loadWithTokenAndThumbnail(ivSticker, message.sticker?.imageUrl, null)

        // Both null and "" hide the text view. The text itself is parsed as HTML.
        tvMessage.visibility = if (message.message.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvMessage.text = message.message?.let { CompatUtils.fromHtmlCompat(it) }
        // The movement method makes links in the text respond to touch, and handleUrlClicks routes
        // each tapped URL to the callback.
        tvMessage.movementMethod = LargeLinkMovementMethod.getInstance()
        tvMessage.handleUrlClicks { callback.onMessageLinkClicked(it) }

        // Incoming messages get no mark. Outgoing ones get two ticks once READ and one tick
        // otherwise.
        val status = when {
            !isOutgoing -> ""
            message.status == ReadStatusEnum.READ -> " ✓✓"
            else -> " ✓"
        }
        // isUpdated is compared with true, so both null and false give no prefix. An edited, read,
        // outgoing message shows the edited label, a space, the time from formatTimeHm and then "
        // ✓✓".
        val edited = if (message.isUpdated == true) context.getString(R.string.chat_message_edited) + " " else ""
        tvSendTime.text = edited + formatTimeHm(message.createdAt) + status

        val buttons = message.buttonsContainer?.buttons.orEmpty()
        rvButtons.visibility = if (buttons.isEmpty()) View.GONE else View.VISIBLE
        // The buttons adapter always exists on the holder, so it is refilled even with an empty
        // list, which clears the buttons of an earlier message.
        holder.buttonsAdapter.replaceAll(buttons)
    }

    /**
     * Builds one file row that is not yet attached. Passing the parent with attach set to false
     * gives it llFiles layout params, and the caller adds it.
     */
    private fun createFileView(file: Attachment, isOutgoing: Boolean, parent: ViewGroup): View {
        // Outgoing and incoming messages use different file row layouts.
        val view = inflater.inflate(
            if (isOutgoing) R.layout.item_message_file_outgoing else R.layout.item_message_file_incoming, parent, false
        )
        view.findViewById<TextView>(R.id.filename).text = file.name
        // The size is divided by 1000 before formatting, so 2500000 is shown as 2500 in
        // chat_file_size_kb.
        view.findViewById<TextView>(R.id.fileSize).text = context.getString(R.string.chat_file_size_kb, file.size / 1000)
        val icon = view.findViewById<ImageView>(R.id.ivFileImage)
        // A fixed icon is used when AttachmentRouter has one for this direction and file type.
        val typeIcon = AttachmentRouter.getChatAttachmentIcon(isOutgoing, file.type)
        if (typeIcon != null) {
            icon.setImageResource(typeIcon)
        } else {
            // With no type icon, the file's small image is loaded instead, and the text-file
            // drawable is handed to the loader as well.
            ImageLoader.loadWithTokenAndThumbnail(
                icon, file.image?.urlSmall, ContextCompat.getDrawable(context, R.drawable.ic_attachment_type_txt)
            )
        }
        // The whole row opens the file through the callback.
        view.setOnClickListener { callback.onAttachedFileClick(file) }
        return view
    }
}

/*
 * Renders the forwarded messages inside one chat message as rows of a RecyclerView, using the
 * outgoing or incoming row layout according to the constructor flag. Each bind fills in the text,
 * the send time, the avatar and a tappable author name, then passes the message's attachments to
 * helper methods. Images and videos share the nested forwardAttachments list, while files and
 * stickers are inflated as views into forwardFilesContainer. The order of those calls matters:
 * bindFile clears the container and hides the nested list, and bindSticker then adds its view to
 * that container. Taps on the author name and on file rows go to the callback passed in.
 */
package ru.brivavia.chat.chats.single.delegates

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.cherkizovo.R
import ru.brivavia.base.BaseAdapter
import ru.brivavia.base.extensions.formatTimeDate
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.publications.AttachmentRouter

import timber.log.Timber

/**
 * The callback must also implement MessageImageAdapter.Callback, because bindImage casts it to
 * that type and throws ClassCastException on the first non-empty image list otherwise.
 * isOutgoingMessage picks the row layouts, the file and sticker layouts, and the icon set.
 */
class ForwardMessageAdapter(
    context: Context,
    val callback: MessageBindHelper.Callback,
    val isOutgoingMessage: Boolean
) : BaseAdapter<MessageModel, ForwardMessageAdapter.ForwardHolder>() {

    /**
     * imageAdapter and videoAdapter start as null and are created on first use. They stay on the
     * holder after that, so a recycled row reuses them instead of building new ones.
     */
    class ForwardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val itemContext = itemView.context
        internal val forwardMessage: TextView = itemView.findViewById(ru.brivavia.app.R.id.forwardMessage)
        internal val forwardAvatar: ImageView = itemView.findViewById(ru.brivavia.app.R.id.forwardAvatar)
        internal val forwardPhotolayer: ImageView = itemView.findViewById(ru.brivavia.app.R.id.forwardPhotolayer)
        internal val forwardedAuthor: TextView = itemView.findViewById(ru.brivavia.app.R.id.forwardedAuthor)
        internal val forwardSendTime: TextView = itemView.findViewById(ru.brivavia.app.R.id.forwardSendTime)
        internal val forwardAttachments: RecyclerView = itemView.findViewById(ru.brivavia.app.R.id.forwardAttachments)
        internal val forwardFilesContainer: LinearLayout = itemView.findViewById(ru.brivavia.app.R.id.forwardFilesContainer)
        internal var imageAdapter: MessageImageAdapter? = null
        internal var videoAdapter: MessageVideoAdapter? = null
    }

    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForwardHolder {
        // viewType is ignored, so every row in one adapter instance uses the same layout.
        val i = if (isOutgoingMessage) {
            R.layout.item_forward_outgoing
        } else {
            R.layout.item_forward_incoming
        }
        val view = inflater.inflate(i, parent, false)
        return ForwardHolder(view)
    }

    override fun onBindViewHolder(holder: ForwardHolder, position: Int) {
        val forwardedMessage = items[position]

        holder.forwardMessage.text = forwardedMessage.message
        holder.forwardSendTime.text =
            forwardedMessage.createdAt.formatTimeDate()
        // The text is assigned even when it is null. A null message only collapses the view, so
        // the row takes no space.
        holder.forwardMessage.visibility =
            if (forwardedMessage.message != null) View.VISIBLE else View.GONE
        // Both avatar views depend on the same URL, but the image is loaded only into
        // forwardPhotolayer.
        holder.forwardAvatar.visibility =
            if (forwardedMessage.authorAvatarUrl != null) View.VISIBLE else View.GONE
        // The view is reset before the conditional show because holders are recycled. Without the
        // reset, a row whose author has no avatar would keep the previous row's photo visible.
        holder.forwardPhotolayer.visibility = View.GONE
        forwardedMessage.authorAvatarUrl?.let {
            holder.forwardPhotolayer.visibility = View.VISIBLE
            ImageLoader.loadAsCircular(holder.forwardPhotolayer, it)
        }

        // Cleared first so that a recycled row with no author name does not show the name from the
        // previous row.
        holder.forwardedAuthor.text = null
        forwardedMessage.authorFullName?.let {
            // Searching a string for itself always returns 0, so both spans cover the whole name.
            // For example, "Anna Petrova" gets spans from 0 to 12.
            val indexOfAuthor = it.indexOf(it)
            val ss = SpannableStringBuilder(it)
            ss.setSpan(
                TypefaceSpan("sans-serif"),
                indexOfAuthor,
                it.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    // Sends the id of the tapped TextView together with the forwarded message's
                    // author id, not the id of whoever forwarded it.
                    callback.onProfileClick(view.id, forwardedMessage.authorId)
                }

                // Keeps the author name free of the default link styling
                override fun updateDrawState(ds: TextPaint) {}
            }, indexOfAuthor, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            holder.forwardedAuthor.text = ss
            // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
            holder.forwardedAuthor.movementMethod = LinkMovementMethod()
        }

        val files = forwardedMessage.files
        // The list is shown whenever the files object exists, even if all its lists are empty.
        // bindFile below may hide it again.
        holder.forwardAttachments.visibility = if (files != null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // images_2 and videos_2 share forwardAttachments, and each attaches its own adapter,
        // creating it only when the holder has none yet.
        bindImage(files?.images_2, holder)
        bindVideo(files?.videos_2, holder)
        bindFile(files?.files_2, holder)
        bindSticker(forwardedMessage.sticker?.imageUrl, holder)

    }

    /**
     * Does nothing for a null or empty list, so the list keeps whatever adapter and visibility it
     * already had. If both images and videos are present, bindVideo runs next and replaces this
     * adapter, so only the videos appear.
     */
    private fun bindImage(images: List<Attachment>?, holder: ForwardHolder) {
        if (!images.isNullOrEmpty()) {
            val context = holder.forwardAttachments.context
            Timber.d("Log: bindForward bindImages = $images")

            if (holder.imageAdapter == null) {
                holder.imageAdapter = MessageImageAdapter(context, callback as MessageImageAdapter.Callback)
                // The layout manager is set only when the adapter is first created. Later binds
                // keep the existing one.
                holder.forwardAttachments.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }
            holder.forwardAttachments.adapter = holder.imageAdapter
            holder.imageAdapter?.replaceAll(images)
            holder.forwardAttachments.visibility = View.VISIBLE
        }

    }

    /**
     * Same flow as bindImage, but with the video adapter and the callback passed without a cast.
     */
    private fun bindVideo(videos: List<Attachment>?, holder: ForwardHolder) {
        val context = holder.forwardAttachments.context
        if (!videos.isNullOrEmpty()) {
            Timber.d("Log: bindForward bindVideos = $videos")
            holder.forwardAttachments.visibility = View.VISIBLE
            if (holder.videoAdapter == null) {
                holder.videoAdapter = MessageVideoAdapter(context, callback)
                holder.forwardAttachments.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }
            holder.forwardAttachments.adapter = holder.videoAdapter
            holder.videoAdapter?.replaceAll(videos)
            holder.forwardAttachments.visibility = View.VISIBLE
        }

    }

    /**
     * Uses the file-row layout and loads only its icon view. It adds the view without clearing the
     * container, because bindFile has just cleared the container or filled it with this message's
     * files.
     */
    private fun bindSticker(stickerUrl: String?, holder: ForwardHolder) {
        if (!(stickerUrl.isNullOrEmpty())) {
            Timber.d("Log: bindForward bindSticker = $stickerUrl")
            val i = if (isOutgoingMessage) {
                R.layout.item_message_file_outgoing
            } else {
                R.layout.item_message_file_incoming
            }
            val fileView = inflater.inflate(i, holder.forwardFilesContainer, false)
            val iconStickerView: ImageView = fileView.findViewById(R.id.ivFileImage)

            ImageLoader.loadWithTokenAndThumbnail(iconStickerView, stickerUrl, null)

            holder.forwardFilesContainer.visibility = View.VISIBLE
            holder.forwardFilesContainer.addView(fileView)

        }

    }

    @SuppressLint("SetTextI18n")
    private fun bindFile(files: List<Attachment>?, holder: ForwardHolder) {
        if (!(files.isNullOrEmpty())) {
            Timber.d("Log: bindForward bindFiles = $files")
            val firstFile = files.firstOrNull()
            Timber.d("Log: bindForward bindFiles = ${firstFile?.type} - ${firstFile?.url}")
            // Removes the rows from earlier binds, since views are added and never reused. Without
            // this, a recycled holder would pile up file rows.
            holder.forwardFilesContainer.removeAllViews()
            // Whenever files exist, the nested image or video list is hidden, even if bindImage or
            // bindVideo just showed it.
            holder.forwardAttachments.visibility = View.GONE
            files.forEach { item ->
                Timber.d("Log: bindForward bindFiles item = $item")
                val i = if (isOutgoingMessage) {
                    R.layout.item_message_file_outgoing
                } else {
                    R.layout.item_message_file_incoming
                }
                val fileView = inflater.inflate(i, holder.forwardFilesContainer, false)
                val iconFileView: ImageView = fileView.findViewById(R.id.ivFileImage)
                val fileName: TextView = fileView.findViewById(R.id.filename)
                val fileSize: TextView = fileView.findViewById(R.id.fileSize)
                fileName.text = item.name
                // The size is divided by 1000, not 1024, before the kb suffix is added.
                fileSize.text = "${item.size / 1000} kb"
                // A known attachment type gets a fixed drawable. Otherwise the small preview image
                // is loaded, with the txt icon as the placeholder.
                val attachmentTypeIcon = AttachmentRouter.getChatAttachmentIcon(isOutgoingMessage, item.type)
                if (attachmentTypeIcon != null) {
                    iconFileView.setImageResource(attachmentTypeIcon)
                } else {
                    ImageLoader.loadWithTokenAndThumbnail(
                        iconFileView,
                        item.image?.urlSmall,
                        ContextCompat.getDrawable(holder.itemContext, R.drawable.ic_attachment_type_txt),
                        null
                    )
                }

                // Each row captures its own item, so a tap reports the attachment that row shows.
                fileView.setOnClickListener { callback.onAttachedFileClick(item) }

                holder.forwardFilesContainer.visibility = View.VISIBLE
                holder.forwardFilesContainer.addView(fileView)

            }
        } else {
            // When there are no files, the container is emptied and hidden. A sticker added
            // afterwards by bindSticker makes it visible again.
            holder.forwardFilesContainer.removeAllViews()
            holder.forwardFilesContainer.visibility = View.GONE
        }

    }

}

/*
 * Shows video attachments of a chat message as a list of preview images. Each row reuses the
 * image-attachment layout. Binding loads the trimmed large preview URL through ImageLoader with
 * one shared placeholder, and it sets the overlay and loading views from the attachment's upload
 * state. A tap on a row passes that row's Attachment to the optional callback.
 */
package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import ru.cherkizovo.R
import ru.brivavia.base.BaseAdapter
import ru.brivavia.chat.chats.single.CollagePlaceholderCreator
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post

import timber.log.Timber

class MessageVideoAdapter(
    private val context: Context,
    private val callback: MessageBindHelper.Callback?
) : BaseAdapter<Attachment, MessageVideoAdapter.FileHolder>() {

    protected val inflater = LayoutInflater.from(context)
    private val imageSize = context.resources.getDimension(R.dimen.attachment_image_size).toInt()

    /**
     * Built once per adapter, so every row shares the same placeholder instance.
     */
    private val placeholder = CollagePlaceholderCreator.create(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
        val view = inflater.inflate(R.layout.item_message_attach_image, parent, false)
        val holder = FileHolder(view)

        holder.itemView.setOnClickListener {
            if (callback != null) {
                // The position is read when the tap happens, not when the holder is created, so
                // clicks follow later inserts and removals.
                val adapterPosition = holder.adapterPosition
                // NO_POSITION appears while a row is being removed or laid out; indexing items
                // with it would throw.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    callback.onAttachedFileClick(items[adapterPosition])
                }
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        val video = items[position].videoPreview
        // Nullable: true shows only the overlay, false shows only the loading icon and text, and
        // null hides all three.
        val uploadStateCompleted = items.getOrNull(position)?.uploadCompleted

        if (video != null) {

            val previewImageUrl = video.urlLarge?.trim()

            Timber.i("Video: onBindViewHolder uploadCompleted = $uploadStateCompleted - image = $video")

            // View ids of this layout live in the app module's R class
            holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivOverlay).visibility = if (uploadStateCompleted == true) View.VISIBLE else View.GONE
            holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivVideoLoading).visibility = if (uploadStateCompleted == false) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(ru.brivavia.app.R.id.tvVideoLoading).visibility = if (uploadStateCompleted == false) View.VISIBLE else View.GONE

            ImageLoader.loadWithTokenAndThumbnail(holder.itemView.findViewById<SimpleDraweeView>(ru.brivavia.app.R.id.ivImageOne), previewImageUrl, placeholder)
        } else {
            // Holders are recycled, so a row without a preview must reset every indicator and the
            // image, or it would keep the last bound video's state.
            holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivOverlay).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivVideoLoading).visibility = View.GONE
            holder.itemView.findViewById<TextView>(ru.brivavia.app.R.id.tvVideoLoading).visibility = View.GONE
            ImageLoader.loadWithTokenAndThumbnail(holder.itemView.findViewById<SimpleDraweeView>(ru.brivavia.app.R.id.ivImageOne), null, placeholder)
        }
    }

    interface Callback {
        fun onImageClick(attachment: Attachment, position: Int)
    }

    class FileHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

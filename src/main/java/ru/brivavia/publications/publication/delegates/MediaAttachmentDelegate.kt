/*
 * Renders image or video attachments of a publication as tiles in an Any-typed list, handling only
 * Attachment items. Each bind loads a large image with a small thumbnail through ImageLoader and
 * shows a play overlay for videos. A click reports the tile's current adapter position through the
 * callback.
 */
package ru.brivavia.publications.publication.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.chat.chats.single.CollagePlaceholderCreator

class MediaAttachmentDelegate(
    context: Context,
    private val callback: (Int) -> Unit
) : AbsListItemAdapterDelegate<Attachment, Any, MediaAttachmentDelegate.Holder>() {

    private var inflater = LayoutInflater.from(context)

    /**
     * Built once per delegate and shared by every holder it binds.
     */
    private val placeholder = CollagePlaceholderCreator.create(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Attachment

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_publication_attachment_image, parent, false))
        holder.itemView.onClick {
            // The position is read at click time, so it reflects later inserts or removals; it can
            // be RecyclerView.NO_POSITION (-1) when the holder is no longer bound.
            callback.invoke(holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(item: Attachment, holder: Holder, payloads: MutableList<Any>) {
        // Image fields win over the video preview, and the large and small URLs fall back
        // independently. An item whose image lacks urlUltrasmall takes its thumbnail from
        // videoPreview, and with neither source a null URL reaches the loader.
        val imageUrl = item.image?.urlLarge ?: item.videoPreview?.urlLarge
        ImageLoader.loadWithTokenAndThumbnail(holder.ivImage, imageUrl, placeholder,
                item.image?.urlUltrasmall ?: item.videoPreview?.urlUltrasmall)

        // если материал - видеофайл, то отображаем иконку "play"
        when {
            // Both cases set visibility because recycled holders keep the overlay state of their
            // previous item.
            item.isVideo -> holder.ivOverlay.visibility = View.VISIBLE
            !item.isVideo -> holder.ivOverlay.visibility = View.GONE
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        val ivOverlay: ImageView = itemView.findViewById(R.id.ivOverlay)
    }
}

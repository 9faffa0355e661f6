/*
 * Shows a document of FILE type whose attachment is a media type as an image tile, and adds a
 * video badge when the attachment is a video. isForViewType claims exactly the FILE docs with a
 * media attachment. GroupFileDelegate claims the same docs only when it was built with
 * isAcceptingMediaFiles true. Clicks pass the row's adapter position to callback, and binding
 * loads a large preview image through ImageLoader.
 */
package ru.brivavia.group.docs.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.publications.AttachmentRouter

class GroupMediaDelegate(val context: Context, private val callback: (Int) -> Unit) :
    AbsListItemAdapterDelegate<Doc, Any, GroupMediaDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        val doc = item as? Doc
        // The elvis return exits isForViewType with false when the type is null. A doc with no
        // file also gives false, so this delegate only claims media attachments it can classify.
        val isMediaType = doc?.file != null && AttachmentRouter.isMediaType(doc.file?.type ?: return false)

        return doc != null && doc.documentType == DocumentType.FILE && isMediaType
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_group_image, parent, false)
        Holder(root).apply {
            itemView.onClick {
                callback(this.bindingAdapterPosition)
            }
            return this
        }

    }

    /**
     * A doc without a file binds nothing, so the tile keeps its previous image and badge.
     */
    override fun onBindViewHolder(item: Doc, holder: Holder, payload: MutableList<Any>) {
        item.file?.let {
            bindImage(it, holder)
        }
    }

    private fun bindImage(item: Attachment, holder: Holder) {
        val isVideo = AttachmentRouter.isVideoType(item.type)
        // Holder caches no views, so both views are found on every bind. Their IDs come from
        // ru.brivavia.app.R, not from the R class used for the layout.
        holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.videoIcon).isVisible = isVideo

        // A video shows its preview's large URL, and any other media type shows its image's large
        // URL. Either one may be null when the matching object is missing.
        val urlImage = if (isVideo) {
            item.videoPreview?.urlLarge
        } else {
            item.image?.urlLarge
        }

            ImageLoader.loadWithTokenAndThumbnail(
                holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivFileImage),
                urlImage,
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_attachment_type_txt
                )
            )
    }

    /**
     * Holds no fields, because the image and the badge are looked up in bindImage.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

}

/*
 * Shows a document of FILE type as a list row with its name, its type and size, and an icon or
 * thumbnail, as one delegate of a delegate-based RecyclerView adapter. isForViewType decides which
 * Doc items this row handles, using the isAcceptingMediaFiles flag to include or leave out media
 * attachments. onCreateViewHolder inflates the row and sets a click listener that reports the
 * row's adapter position to callback. onBindViewHolder fills in the text and passes the attachment
 * to bindImage, which picks either a fixed drawable or a loaded thumbnail.
 */
package ru.brivavia.group.docs.delegates

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.publications.AttachmentRouter

class GroupFileDelegate(val context: Context, val isAcceptingMediaFiles: Boolean, private val callback: (Int) -> Unit) :
    AbsListItemAdapterDelegate<Doc, Any, GroupFileDelegate.Holder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        val doc = item as? Doc
        // If the doc, its file or the file's type is null, the let yields null, and null == true
        // is false, so a FILE doc with no attachment still counts as non-media here.
        val isMediaType = doc?.file?.type?.let { AttachmentRouter.isMediaType(it) } == true

        // The last term rejects only media files while the flag is false. A media file with the
        // flag true is claimed. A non-media file is claimed whatever the flag.
        return doc != null && doc.documentType == DocumentType.FILE && !(isMediaType && !isAcceptingMediaFiles)
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_group_doc_file, parent, false)
        Holder(root).apply {
            itemView.onClick {
                // The position is read when the click happens, not when the holder is created, so
                // it follows later moves. It can be RecyclerView.NO_POSITION (-1), and it is
                // passed to callback unchecked.
                callback(this.bindingAdapterPosition)
            }
            return this
        }

    }

    override fun onBindViewHolder(item: Doc, holder: Holder, payload: MutableList<Any>) {
        // A doc without a file binds nothing, so a recycled holder keeps the text and image of the
        // row it showed before.
        item.file?.let {
            holder.tvFileName.text = it.name

            // Formatter.formatFileSize turns the raw byte count into a localized string with
            // units, and that string is inserted after the type in the format resource.
            holder.tvFormatAndSize.text =
                context.getString(
                    R.string.publications_format_and_size,
                    it.type, Formatter.formatFileSize(context, it.size)
                )

            bindImage(it, holder)
        }
    }

    private fun bindImage(item: Attachment, holder: Holder) {
        // The checks run in order, and the first match wins. Video and music both map to the mp3
        // icon. Image types give null, which sends control to the thumbnail branch. Any unmatched
        // type gets the txt icon.
        val file: Int? = when {
            AttachmentRouter.isWordType(item.type) -> R.drawable.ic_attachment_type_doc
            AttachmentRouter.isArchivesType(item.type) -> R.drawable.ic_attachment_type_zip
            AttachmentRouter.isPDFType(item.type) -> R.drawable.ic_attachment_type_pdf
            AttachmentRouter.isTableType(item.type) -> R.drawable.ic_attachment_type_xls
            AttachmentRouter.isVideoType(item.type) -> R.drawable.ic_attachment_type_mp3
            AttachmentRouter.isMusicType(item.type) -> R.drawable.ic_attachment_type_mp3
            AttachmentRouter.isImageType(item.type) -> null
            else -> R.drawable.ic_attachment_type_txt
        }

        if (file != null) {
            holder.ivFileImage.setImageResource(file)
        } else {
            // Only image attachments reach this branch. Their small image URL is loaded, which may
            // be null when the attachment has no image, and the txt drawable is passed along with
            // it.
            ImageLoader.loadWithTokenAndThumbnail(
                holder.ivFileImage,
                item.image?.urlSmall,
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_attachment_type_txt
                ), null
            )
        }
    }

    /**
     * Looks up the three views once per inflated row, so each bind reuses them instead of
     * searching the view tree.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFileName: TextView = itemView.findViewById(R.id.tvFileName)
        val tvFormatAndSize: TextView = itemView.findViewById(R.id.tvFormatAndSize)
        val ivFileImage: ImageView = itemView.findViewById(R.id.ivFileImage)
    }

}

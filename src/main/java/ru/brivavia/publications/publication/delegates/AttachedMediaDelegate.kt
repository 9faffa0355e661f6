/*
 * Adapter delegate that shows each Uri in a mixed-item list as a thumbnail with a remove icon and
 * an open action, both reporting the row's adapter position through their callbacks. Binding asks
 * the extractor for the content type to toggle a video overlay, then for large and small image
 * addresses, and hands them to the image binder as the full image and its preview.
 */
package ru.brivavia.publications.publication.delegates

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import io.reactivex.disposables.Disposable

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.publications.images.ContentType
import ru.brivavia.publications.images.ImageBinder
import ru.brivavia.publications.images.ImageUriExtractor
import ru.brivavia.publications.images.Size

class AttachedMediaDelegate(val context: Context,
                            private val imageBinder: ImageBinder,
                            private val imageAttachmentPathExtractor: ImageUriExtractor<Uri>,
                            val callback: (position: Int) -> Unit,
                            val callbackOpen: (position: Int) -> Unit) :
        AbsListItemAdapterDelegate<Uri, Any, AttachedMediaDelegate.Holder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImageOne: ImageView = itemView.findViewById(R.id.ivImageOne)
        val ivOverlayOne: ImageView = itemView.findViewById(R.id.ivOverlay1)
        val ivRemove: ImageView = itemView.findViewById(R.id.ivRemove)
        val flHolder: FrameLayout = itemView.findViewById(R.id.flHolder)

        var subscription: Disposable? = null
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Uri

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_attached_photo, parent, false))
        holder.ivRemove.onClick { callback(holder.bindingAdapterPosition) }
        // The whole frame opens the item, while the remove icon reports to callback instead; both
        // read the position at click time.
        holder.flHolder.onClick { callbackOpen(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(item: Uri, holder: Holder, payloads: MutableList<Any>) {
        // Visibility is set in both branches because holders are reused; a holder last bound to a
        // video would otherwise keep its overlay.
        if (imageAttachmentPathExtractor.getContentType(item) == ContentType.VIDEO) {
            holder.ivOverlayOne.visibility = View.VISIBLE
        } else {
            holder.ivOverlayOne.visibility = View.GONE
        }

        val originalImageUri: String? = imageAttachmentPathExtractor.extractUri(item, Size.LARGE)

        // When the extractor gives an extra-small address it replaces the small one as preview;
        // otherwise the small address, possibly null, is kept.
        var previewImageUri: String? = imageAttachmentPathExtractor.extractUri(item, Size.SMALL)
        val tinyImageUri = imageAttachmentPathExtractor.extractUri(item, Size.EXTRA_SMALL)
        if (tinyImageUri != null) {
            previewImageUri = tinyImageUri
        }

        imageBinder.bind(holder.ivImageOne, originalImageUri, previewImageUri)
    }
}

/*
 * Shows a publication attachment group that holds exactly one file as a single image tile in a
 * RecyclerView built from adapter delegates. The delegate claims any list item of size one and
 * inflates the one-image layout into a Holder. On bind it stores the list in the holder, resets
 * the tile, shows or hides the video overlay and hands the large and preview URIs to the
 * ImageBinder. Tapping the tile calls the callback with the whole list and index 0.
 */
package ru.brivavia.publications.images.multi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R
import ru.brivavia.base.extensions.onClick
import ru.brivavia.publications.images.ContentType
import ru.brivavia.publications.images.ImageBinder
import ru.brivavia.publications.images.ImageUriExtractor
import ru.brivavia.publications.images.Size

class OneImageAttachmentDelegate<T>(
        context: Context,
        private val imageBinder: ImageBinder,
        private val imageAttachmentPathExtractor: ImageUriExtractor<in T>,
        private val callback: (List<T>, Int) -> Unit
) : AbsListItemAdapterDelegate<List<T>, Any, OneImageAttachmentDelegate.Holder<T>>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only the size is checked; the element type is not, so any one-element list is accepted and
     * then bound as List<T>.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
            item is List<*> && item.size == 1

    override fun onCreateViewHolder(parent: ViewGroup): Holder<T> {
        val view = inflater.inflate(R.layout.publication_item_images_one, parent, false)
        return Holder(view, callback)
    }

    override fun onBindViewHolder(item: List<T>, holder: Holder<T>, payloads: MutableList<Any>) {
        // Stored first so the click handler set up in Holder reads this bind's list, not the list
        // from an earlier item that a recycled holder showed.
        holder.files = item
        val file1 = item[0]

        // Resetting to the placeholder stops a recycled holder from keeping the previous item's
        // picture.
        holder.ivImageOne.setImageResource(R.drawable.ic_placeholder)
        // Both branches are set because holders are reused: a VIDEO file shows the overlay and any
        // other content type hides it.
        holder.ivOverlayOne.visibility =
                if (imageAttachmentPathExtractor.getContentType(file1) == ContentType.VIDEO) View.VISIBLE else View.GONE

        // Preview prefers the extra small image and falls back to the small one
        imageBinder.bind(
                imageView = holder.ivImageOne,
                url = imageAttachmentPathExtractor.extractUri(file1, Size.LARGE),
                previewUrl = imageAttachmentPathExtractor.extractUri(file1, Size.EXTRA_SMALL)
                    ?: imageAttachmentPathExtractor.extractUri(file1, Size.SMALL)
        )
    }

    class Holder<T>(itemView: View, callback: (List<T>, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        /**
         * Declared lateinit, so onBindViewHolder must assign it before a tap reaches the listener
         * registered in init.
         */
        lateinit var files: List<T>
        val ivImageOne = itemView.findViewById(R.id.ivImageOne) as ImageView
        val ivOverlayOne = itemView.findViewById(R.id.ivOverlay1) as ImageView

        init {
            ivImageOne.onClick { callback(files, 0) }
        }
    }

}

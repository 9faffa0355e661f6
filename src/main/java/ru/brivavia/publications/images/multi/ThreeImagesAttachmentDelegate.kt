/*
 * Shows a three-element attachment list as a three-tile layout for a RecyclerView adapter built on
 * AdapterDelegates. The adapter selects it through isForViewType. onCreateViewHolder inflates the
 * layout and wires each tile's click to the callback. onBindViewHolder stores the list in the
 * holder, shows an overlay on each VIDEO attachment and passes each tile's large and preview URIs
 * to the ImageBinder. Clicks read the holder's files, so binding must come before them.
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

class ThreeImagesAttachmentDelegate<T>(
    context: Context,
    private val imageBinder: ImageBinder,
    private val imageUriExtractor: ImageUriExtractor<T>,
    private val callback: (List<T>, Int) -> Unit
) : AbsListItemAdapterDelegate<List<T>, Any, ThreeImagesAttachmentDelegate.Holder<T>>() {

    private var inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        // Matches any List of exactly three elements whatever its element type; the library then
        // casts it to List<T>.
        return item is List<*> && item.size == 3
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder<T> {
        val view = inflater.inflate(R.layout.publication_item_images_three, parent, false)
        return Holder(view, callback)
    }

    override fun onBindViewHolder(
        item: List<T>,
        holder: Holder<T>,
        payloads: MutableList<Any>
    ) {
        // Stored before the images are bound so each tile's click reports this list rather than
        // one left from a recycled item.
        holder.files = item

        with(imageBinder) {
            // Set in both directions because a recycled holder may still show an overlay from an
            // earlier video.
            holder.ivOverlayOne.visibility =
                if (imageUriExtractor.getContentType(item[0]) == ContentType.VIDEO) View.VISIBLE else View.GONE
            holder.ivOverlayTwo.visibility =
                if (imageUriExtractor.getContentType(item[1]) == ContentType.VIDEO) View.VISIBLE else View.GONE
            holder.ivOverlayThree.visibility =
                if (imageUriExtractor.getContentType(item[2]) == ContentType.VIDEO) View.VISIBLE else View.GONE

            (0..2).forEach { i ->
                val view = imageViewAt(holder, i)
                // The placeholder goes in first so the tile does not keep the prior item's image
                // while the new one loads.
                view.setImageResource(R.drawable.ic_placeholder)
                val fullSizeUrl = imageUriExtractor.extractUri(item[i], Size.LARGE)
                var previewUrl = imageUriExtractor.extractUri(item[i], Size.SMALL)
                val thumbnailUrl = imageUriExtractor.extractUri(item[i], Size.EXTRA_SMALL)
                // Prefer the extra-small thumbnail as preview when it exists
                if (thumbnailUrl != null) {
                    previewUrl = thumbnailUrl
                }
                // The preview is EXTRA_SMALL when present, else SMALL; for example, a null
                // EXTRA_SMALL URI leaves the SMALL one as the preview, next to the LARGE full-size
                // URI.
                bind(view, fullSizeUrl, previewUrl)
            }
        }
    }

    /**
     * The else branch covers index 2 and any other value; onBindViewHolder passes only 0 to 2.
     */
    private fun <U> imageViewAt(holder: Holder<U>, i: Int): ImageView {
        return when (i) {
            0 -> holder.ivImageOne
            1 -> holder.ivImageTwo
            else -> holder.ivImageThree
        }
    }

    class Holder<T>(itemView: View, callback: (List<T>, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        val ivImageOne: ImageView = itemView.findViewById(R.id.ivImageOne)
        val ivImageTwo: ImageView = itemView.findViewById(R.id.ivImageTwo)
        val ivImageThree: ImageView = itemView.findViewById(R.id.ivImageThree)
        val ivOverlayOne: ImageView = itemView.findViewById(R.id.ivOverlay1)
        val ivOverlayTwo: ImageView = itemView.findViewById(R.id.ivOverlay2)
        val ivOverlayThree: ImageView = itemView.findViewById(R.id.ivOverlay3)
        /**
         * Unset until the first bind; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var files: List<T>

        init {
            ivImageOne.onClick {
                callback(files, 0)
            }

            ivImageTwo.onClick {
                callback(files, 1)
            }

            ivImageThree.onClick {
                callback(files, 2)
            }
        }
    }
}

/*
 * Renders a four-item attachment as a four-image grid, following the same delegate flow as the
 * five-image version: the size check selects the delegate, the holder caches the view lookups, and
 * the bind sets the overlays, placeholders and URIs. An overlay is visible only when its item's
 * content type is VIDEO. For each slot the binder receives the large URI, along with the extra
 * small URI when present and otherwise the small one. Tapping any of the four images calls the
 * callback with the bound list and a slot index from 0 to 3.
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

/**
 * Type parameters and callback are as in the five-image delegate, but the tap index here only
 * ranges from 0 to 3.
 */
class FourImagesAttachmentDelegate<T : Any>(
    context: Context,
    private val imageBinder: ImageBinder,
    private val imageAttachmentPathExtractor: ImageUriExtractor<T>,
    private val callback: (List<T>, Int) -> Unit
) : AbsListItemAdapterDelegate<List<T>, Any, FourImagesAttachmentDelegate.Holder<T>>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        // A list of size 4 goes here, while the five-item list is claimed by the other delegate,
        // so the two never compete for the same item.
        return item is List<*> && item.size == 4
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder<T> {
        return Holder(inflater.inflate(R.layout.publication_item_images_four, parent, false), callback)
    }

    override fun onBindViewHolder(item: List<T>, holder: Holder<T>, payloads: MutableList<Any>) {
        // Set before anything else so the tap listeners report the list that is currently
        // displayed.
        holder.files = item
        val binder = imageBinder
        // Each item in slots 0 to 3 decides its own overlay separately, so for example a list
        // holding one video in slot 2 shows only the third overlay.
        holder.ivOverlayOne.visibility = if ((imageAttachmentPathExtractor.getContentType(item[0])) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlayTwo.visibility = if ((imageAttachmentPathExtractor.getContentType(item[1])) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlayThree.visibility = if ((imageAttachmentPathExtractor.getContentType(item[2])) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlayFour.visibility = if ((imageAttachmentPathExtractor.getContentType(item[3])) == ContentType.VIDEO) View.VISIBLE else View.GONE
        // The range 0..3 matches the size accepted by isForViewType, so every item index here is
        // in bounds.
        for (i in 0..3) {
            val imageView = imageViewAt(holder, i)
            imageView.setImageResource(R.drawable.ic_placeholder)
            val largeImageUri = imageAttachmentPathExtractor.extractUri(item[i], Size.LARGE)
            val smallUri = imageAttachmentPathExtractor.extractUri(item[i], Size.SMALL)
            val extraSmallUri = imageAttachmentPathExtractor.extractUri(item[i], Size.EXTRA_SMALL)
            // Prefer the extra small preview, fall back to the small one
            val smallImageUri = if (extraSmallUri != null) extraSmallUri else smallUri
            // For example, when the extra small URI is null and the small URI exists, the small
            // one becomes the preview passed here.
            binder.bind(imageView, largeImageUri, smallImageUri)
        }
    }

    /**
     * The else branch returns the fourth image view for index 3 and for any other index.
     */
    private fun imageViewAt(holder: Holder<T>, index: Int): ImageView {
        return when (index) {
            0 -> holder.ivImageOne
            1 -> holder.ivImageTwo
            2 -> holder.ivImageThree
            else -> holder.ivImageFour
        }
    }

    class Holder<T : Any>(
        itemView: View,
        callback: (List<T>, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Assigned on every bind, and because it is lateinit a tap before the first bind would
         * read an uninitialized property.
         */
        lateinit var files: List<T>
        val ivImageOne: ImageView = itemView.findViewById(R.id.ivImageOne)
        val ivImageTwo: ImageView = itemView.findViewById(R.id.ivImageTwo)
        val ivImageThree: ImageView = itemView.findViewById(R.id.ivImageThree)
        val ivImageFour: ImageView = itemView.findViewById(R.id.ivImageFour)
        val ivOverlayOne: ImageView = itemView.findViewById(R.id.ivOverlay1)
        val ivOverlayTwo: ImageView = itemView.findViewById(R.id.ivOverlay2)
        val ivOverlayThree: ImageView = itemView.findViewById(R.id.ivOverlay3)
        val ivOverlayFour: ImageView = itemView.findViewById(R.id.ivOverlay4)

        /**
         * Listeners are attached once when the holder is constructed and stay valid across rebinds
         * because they read files only when tapped.
         */
        init {
            ivImageOne.onClick { callback(files, 0) }
            ivImageTwo.onClick { callback(files, 1) }
            ivImageThree.onClick { callback(files, 2) }
            ivImageFour.onClick { callback(files, 3) }
        }
    }
}

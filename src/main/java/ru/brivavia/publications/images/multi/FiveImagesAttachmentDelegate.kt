/*
 * Renders a publication attachment of exactly five items as a five-image grid in a RecyclerView
 * adapter built from adapter delegates. The adapter asks isForViewType whether this delegate
 * handles an item, and onCreateViewHolder inflates the five-image layout into a Holder that looks
 * up its views once. On each bind, onBindViewHolder stores the list on the holder, shows the
 * overlay of each slot whose item has VIDEO content, and binds every slot's large and preview URIs
 * through the ImageBinder. Taps go back through the callback as the whole list plus the index of
 * the tapped slot.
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
 * T is the attachment type that the ImageUriExtractor reads content types and URIs from, and the
 * callback receives the full list and the tapped index from 0 to 4.
 */
class FiveImagesAttachmentDelegate<T : Any>(
    context: Context,
    private val imageBinder: ImageBinder,
    private val imageAttachmentPathExtractor: ImageUriExtractor<T>,
    private val callback: (List<T>, Int) -> Unit
) : AbsListItemAdapterDelegate<List<T>, Any, FiveImagesAttachmentDelegate.Holder<T>>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only the list type and a size of exactly 5 are checked, not the element type, so the adapter
     * must feed this delegate lists whose elements are all T before onBindViewHolder casts them.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is List<*> && item.size == 5
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder<T> {
        return Holder(inflater.inflate(R.layout.publication_item_images_five, parent, false), callback)
    }

    override fun onBindViewHolder(item: List<T>, holder: Holder<T>, payloads: MutableList<Any>) {
        // Stored first so the click handlers set up in Holder read the list of the latest bind,
        // even when a recycled holder is shown for a different attachment.
        holder.files = item
        val binder = imageBinder
        // An overlay is shown only for VIDEO content, and every other content type hides it with
        // GONE, so a recycled holder never keeps an overlay from its previous item.
        holder.ivOverlayOne.visibility = if ((imageAttachmentPathExtractor.getContentType(item[0])) == ContentType.VIDEO)
            View.VISIBLE else View.GONE
        holder.ivOverlayTwo.visibility = if ((imageAttachmentPathExtractor.getContentType(item[1])) == ContentType.VIDEO)
            View.VISIBLE else View.GONE
        holder.ivOverlayThree.visibility = if ((imageAttachmentPathExtractor.getContentType(item[2])) == ContentType.VIDEO)
            View.VISIBLE else View.GONE
        holder.ivOverlayFour.visibility = if ((imageAttachmentPathExtractor.getContentType(item[3])) == ContentType.VIDEO)
            View.VISIBLE else View.GONE
        holder.ivOverlayFive.visibility = if ((imageAttachmentPathExtractor.getContentType(item[4])) == ContentType.VIDEO)
            View.VISIBLE else View.GONE
        for (i in 0..4) {
            val imageView = imageViewAt(holder, i)
            // Reset before binding so the view starts from the placeholder rather than the image
            // left from its previous item.
            imageView.setImageResource(R.drawable.ic_placeholder)
            val largeImageUri = imageAttachmentPathExtractor.extractUri(item[i], Size.LARGE)
            val smallUri = imageAttachmentPathExtractor.extractUri(item[i], Size.SMALL)
            val extraSmallUri = imageAttachmentPathExtractor.extractUri(item[i], Size.EXTRA_SMALL)
            // Prefer the extra small preview, fall back to the small one
            val smallImageUri = if (extraSmallUri != null) extraSmallUri else smallUri
            // If the extra small URI is null the small one is used, and if both are null the
            // preview argument is null while the large URI is still passed.
            binder.bind(imageView, largeImageUri, smallImageUri)
        }
    }

    /**
     * Maps a slot index to its image view, and the else branch covers index 4 as well as any other
     * value, though the loop only passes 0 to 4.
     */
    private fun imageViewAt(holder: Holder<T>, index: Int): ImageView {
        return when (index) {
            0 -> holder.ivImageOne
            1 -> holder.ivImageTwo
            2 -> holder.ivImageThree
            3 -> holder.ivImageFour
            else -> holder.ivImageFive
        }
    }

    class Holder<T : Any>(
        itemView: View,
        callback: (List<T>, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * lateinit because it is set only in onBindViewHolder, so a tap before the first bind
         * would read an uninitialized property.
         */
        lateinit var files: List<T>
        val ivImageOne: ImageView = itemView.findViewById(R.id.ivImageOne)
        val ivImageTwo: ImageView = itemView.findViewById(R.id.ivImageTwo)
        val ivImageThree: ImageView = itemView.findViewById(R.id.ivImageThree)
        val ivImageFour: ImageView = itemView.findViewById(R.id.ivImageFour)
        val ivImageFive: ImageView = itemView.findViewById(R.id.ivImageFive)
        val ivOverlayOne: ImageView = itemView.findViewById(R.id.ivOverlay1)
        val ivOverlayTwo: ImageView = itemView.findViewById(R.id.ivOverlay2)
        val ivOverlayThree: ImageView = itemView.findViewById(R.id.ivOverlay3)
        val ivOverlayFour: ImageView = itemView.findViewById(R.id.ivOverlay4)
        val ivOverlayFive: ImageView = itemView.findViewById(R.id.ivOverlay5)

        /**
         * Each listener is registered once per holder, and the fixed index identifies the slot
         * while the list is read at tap time.
         */
        init {
            ivImageOne.onClick { callback(files, 0) }
            ivImageTwo.onClick { callback(files, 1) }
            ivImageThree.onClick { callback(files, 2) }
            ivImageFour.onClick { callback(files, 3) }
            ivImageFive.onClick { callback(files, 4) }
        }
    }
}

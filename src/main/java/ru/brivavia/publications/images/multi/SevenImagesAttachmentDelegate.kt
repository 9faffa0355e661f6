/*
 * Shows a publication attachment group of exactly seven files as seven image tiles, each with its
 * own video overlay. isForViewType claims lists of size seven, and onCreateViewHolder inflates the
 * seven-image layout. The Holder looks up all fourteen views once and registers the click
 * listeners. onBindViewHolder stores the list, sets each overlay from its file's content type,
 * then binds every tile. The bind loop maps list index i to a tile through imageViewAt, and the
 * Holder's listeners report the same index. This keeps list position i, tile i and the callback
 * index in step.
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

class SevenImagesAttachmentDelegate<T>(
        context: Context,
        private val imageBinder: ImageBinder,
        private val imageAttachmentPathExtractor: ImageUriExtractor<in T>,
        private val callback: (List<T>, Int) -> Unit
) : AbsListItemAdapterDelegate<List<T>, Any, SevenImagesAttachmentDelegate.Holder<T>>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only an exact count of seven matches; the element type is not checked here.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
            item is List<*> && item.size == 7

    override fun onCreateViewHolder(parent: ViewGroup): Holder<T> {
        val view = inflater.inflate(R.layout.publication_item_images_seven, parent, false)
        return Holder(view, callback)
    }

    override fun onBindViewHolder(item: List<T>, holder: Holder<T>, payloads: MutableList<Any>) {
        // Assigned before anything else so that the click listeners from Holder.init read this
        // bind's list when a recycled holder is tapped.
        holder.files = item

        // Each overlay is set to VISIBLE or GONE explicitly, so a reused holder keeps no overlay
        // from an earlier item. For example, if only item[3] is VIDEO, ivOverlayFour is shown and
        // the other six overlays are hidden.
        holder.ivOverlayOne.visibility =
            if (imageAttachmentPathExtractor.getContentType(item[0]) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlayTwo.visibility =
            if (imageAttachmentPathExtractor.getContentType(item[1]) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlayThree.visibility =
            if (imageAttachmentPathExtractor.getContentType(item[2]) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlayFour.visibility =
            if (imageAttachmentPathExtractor.getContentType(item[3]) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlayFive.visibility =
            if (imageAttachmentPathExtractor.getContentType(item[4]) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlaySix.visibility =
            if (imageAttachmentPathExtractor.getContentType(item[5]) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlaySeven.visibility =
            if (imageAttachmentPathExtractor.getContentType(item[6]) == ContentType.VIDEO) View.VISIBLE else View.GONE

        // 0..6 is inclusive, which gives seven passes and matches the size required by
        // isForViewType. Each pass resets its tile to the placeholder and uses the LARGE URI as
        // the main image.
        for (i in 0..6) {
            val view = imageViewAt(holder, i)
            view.setImageResource(R.drawable.ic_placeholder)
            // Preview prefers the extra small image and falls back to the small one
            imageBinder.bind(
                    imageView = view,
                    url = imageAttachmentPathExtractor.extractUri(item[i], Size.LARGE),
                    previewUrl = imageAttachmentPathExtractor.extractUri(item[i], Size.EXTRA_SMALL)
                            ?: imageAttachmentPathExtractor.extractUri(item[i], Size.SMALL)
            )
        }
    }

    /**
     * Maps each index to a tile in the same order as the click indices in Holder.init. Within the
     * bind loop, only index 6 reaches the else branch.
     */
    private fun imageViewAt(holder: Holder<T>, i: Int) = when (i) {
        0 -> holder.ivImageOne
        1 -> holder.ivImageTwo
        2 -> holder.ivImageThree
        3 -> holder.ivImageFour
        4 -> holder.ivImageFive
        5 -> holder.ivImageSix
        else -> holder.ivImageSeven
    }

    class Holder<T>(itemView: View, callback: (List<T>, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        /**
         * Declared lateinit and read only inside the click lambdas, so onBindViewHolder must set
         * it before any tap.
         */
        lateinit var files: List<T>
        val ivImageOne = itemView.findViewById(R.id.ivImageOne) as ImageView
        val ivImageTwo = itemView.findViewById(R.id.ivImageTwo) as ImageView
        val ivImageThree = itemView.findViewById(R.id.ivImageThree) as ImageView
        val ivImageFour = itemView.findViewById(R.id.ivImageFour) as ImageView
        val ivImageFive = itemView.findViewById(R.id.ivImageFive) as ImageView
        val ivImageSix = itemView.findViewById(R.id.ivImageSix) as ImageView
        val ivImageSeven = itemView.findViewById(R.id.ivImageSeven) as ImageView

        /**
         * The overlay ids are numbered while the tile names are spelled out. In onBindViewHolder,
         * ivOverlayOne and ivImageOne both belong to item[0], and so on through item[6].
         */
        val ivOverlayOne = itemView.findViewById(R.id.ivOverlay1) as ImageView
        val ivOverlayTwo = itemView.findViewById(R.id.ivOverlay2) as ImageView
        val ivOverlayThree = itemView.findViewById(R.id.ivOverlay3) as ImageView
        val ivOverlayFour = itemView.findViewById(R.id.ivOverlay4) as ImageView
        val ivOverlayFive = itemView.findViewById(R.id.ivOverlay5) as ImageView
        val ivOverlaySix = itemView.findViewById(R.id.ivOverlay6) as ImageView
        val ivOverlaySeven = itemView.findViewById(R.id.ivOverlay7) as ImageView

        init {
            // Each index is fixed when the holder is created. files is read at tap time, so the
            // same listeners serve every list the holder is later bound to.
            ivImageOne.onClick { callback(files, 0) }
            ivImageTwo.onClick { callback(files, 1) }
            ivImageThree.onClick { callback(files, 2) }
            ivImageFour.onClick { callback(files, 3) }
            ivImageFive.onClick { callback(files, 4) }
            ivImageSix.onClick { callback(files, 5) }
            ivImageSeven.onClick { callback(files, 6) }
        }
    }

}

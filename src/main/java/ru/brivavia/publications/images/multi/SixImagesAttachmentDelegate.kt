/*
 * Shows a list of exactly six attachments as a six-tile grid in a RecyclerView, using the
 * AdapterDelegates library. The adapter calls isForViewType to pick this delegate.
 * onCreateViewHolder then inflates the grid and wires each tile's click to the shared callback.
 * onBindViewHolder stores the list in the holder, toggles a video overlay for each tile and hands
 * each tile's URIs to the ImageBinder. Clicks read the holder's files field, so each bind must set
 * it before a tap can report the right list.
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

class SixImagesAttachmentDelegate<T>(
    context: Context,
    private val imageBinder: ImageBinder,
    private val imageAttachmentPathExtractor: ImageUriExtractor<T>,
    private val callback: (List<T>, Int) -> Unit
) : AbsListItemAdapterDelegate<List<T>, Any, SixImagesAttachmentDelegate.Holder<T>>() {

    /**
     * Created once from the constructor's context and reused for every holder this delegate
     * inflates.
     */
    private var inflater = LayoutInflater.from(context)

    /**
     * Only the runtime shape is checked: any List with six elements matches, whatever its element
     * type, and the library then casts it to List<T> for onBindViewHolder.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is List<*> && item.size == 6
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder<T> {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val view = inflater.inflate(R.layout.publication_item_images_six, parent, false)
        return Holder(view, callback)
    }

    override fun onBindViewHolder(
        item: List<T>,
        holder: Holder<T>,
        payloads: MutableList<Any>
    ) {
        // Set first so the click handlers from Holder.init report the list now on screen, not one
        // left over from a recycled item.
        holder.files = item

        with(imageBinder) {

            // Each overlay follows the content type at the same index, and it is hidden explicitly
            // because a recycled holder may still show an overlay from an earlier video.
            if (imageAttachmentPathExtractor.getContentType(item[0]) == ContentType.VIDEO) {
                holder.ivOverlayOne.visibility = View.VISIBLE
            } else {
                holder.ivOverlayOne.visibility = View.GONE
            }
            if (imageAttachmentPathExtractor.getContentType(item[1]) == ContentType.VIDEO) {
                holder.ivOverlayTwo.visibility = View.VISIBLE
            } else {
                holder.ivOverlayTwo.visibility = View.GONE
            }
            if (imageAttachmentPathExtractor.getContentType(item[2]) == ContentType.VIDEO) {
                holder.ivOverlayThree.visibility = View.VISIBLE
            } else {
                holder.ivOverlayThree.visibility = View.GONE
            }
            if (imageAttachmentPathExtractor.getContentType(item[3]) == ContentType.VIDEO) {
                holder.ivOverlayFour.visibility = View.VISIBLE
            } else {
                holder.ivOverlayFour.visibility = View.GONE
            }
            if (imageAttachmentPathExtractor.getContentType(item[4]) == ContentType.VIDEO) {
                holder.ivOverlayFive.visibility = View.VISIBLE
            } else {
                holder.ivOverlayFive.visibility = View.GONE
            }
            if (imageAttachmentPathExtractor.getContentType(item[5]) == ContentType.VIDEO) {
                holder.ivOverlaySix.visibility = View.VISIBLE
            } else {
                holder.ivOverlaySix.visibility = View.GONE
            }


            (0..5).forEach { i ->
                val view: ImageView = imageViewAt(holder, i)
                // The placeholder goes in first so a recycled tile does not keep showing the
                // previous picture while the new one loads.
                view.setImageResource(R.drawable.ic_placeholder)
                val fullSizeUrl = imageAttachmentPathExtractor.extractUri(item[i], Size.LARGE)
                var previewUrl = imageAttachmentPathExtractor.extractUri(item[i], Size.SMALL)
                val thumbnailUrl = imageAttachmentPathExtractor.extractUri(item[i], Size.EXTRA_SMALL)
                // Prefer the extra-small thumbnail as preview when it exists
                if (thumbnailUrl != null) {
                    previewUrl = thumbnailUrl
                }
                // bind resolves against imageBinder through the with scope. The preview is
                // EXTRA_SMALL when present, otherwise SMALL: with all three sizes present, bind
                // gets the LARGE and EXTRA_SMALL URIs, and with EXTRA_SMALL null it gets LARGE and
                // SMALL.
                bind(view, fullSizeUrl, previewUrl)
            }
        }
    }

    /**
     * The else branch covers index 5 and any other value, though onBindViewHolder passes only 0 to
     * 5.
     */
    private fun <U> imageViewAt(holder: Holder<U>, i: Int): ImageView {
        return when (i) {
            0 -> holder.ivImageOne
            1 -> holder.ivImageTwo
            2 -> holder.ivImageThree
            3 -> holder.ivImageFour
            4 -> holder.ivImageFive
            else -> holder.ivImageSix
        }
    }

    /**
     * Looks up the twelve views once, at creation, and registers handlers that send the current
     * files list and the tapped index to the callback.
     */
    class Holder<T>(itemView: View, callback: (List<T>, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        val ivImageOne: ImageView = itemView.findViewById(R.id.ivImageOne)
        val ivImageTwo: ImageView = itemView.findViewById(R.id.ivImageTwo)
        val ivImageThree: ImageView = itemView.findViewById(R.id.ivImageThree)
        val ivImageFour: ImageView = itemView.findViewById(R.id.ivImageFour)
        val ivImageFive: ImageView = itemView.findViewById(R.id.ivImageFive)
        val ivImageSix: ImageView = itemView.findViewById(R.id.ivImageSix)
        val ivOverlayOne: ImageView = itemView.findViewById(R.id.ivOverlay1)
        val ivOverlayTwo: ImageView = itemView.findViewById(R.id.ivOverlay2)
        val ivOverlayThree: ImageView = itemView.findViewById(R.id.ivOverlay3)
        val ivOverlayFour: ImageView = itemView.findViewById(R.id.ivOverlay4)
        val ivOverlayFive: ImageView = itemView.findViewById(R.id.ivOverlay5)
        val ivOverlaySix: ImageView = itemView.findViewById(R.id.ivOverlay6)
        /**
         * Unset until the first onBindViewHolder; reading it earlier throws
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

            ivImageFour.onClick {
                callback(files, 3)
            }

            ivImageFive.onClick {
                callback(files, 4)
            }

            ivImageSix.onClick {
                callback(files, 5)
            }

        }
    }
}

/*
 * Binds a list with a fixed number of media items into a collage layout, giving each item one
 * picture view and one overlay view. The delegate takes a list only when its size equals count.
 * The holder looks up the first count view ids once, when it is created. Each bind stores the list
 * in the holder, so a later tap reports the items shown at that moment. Subclasses only set count
 * and the layout.
 */
package ru.brivavia.publications.images.multi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R
import ru.brivavia.base.extensions.onClick
import ru.brivavia.publications.images.ContentType
import ru.brivavia.publications.images.ImageBinder
import ru.brivavia.publications.images.ImageUriExtractor
import ru.brivavia.publications.images.Size

/**
 * A collage of exactly [count] pictures whose layout holds the views ivImageOne.. and
 * ivOverlay1.. up to that count. A tap reports the whole list and the tapped index.
 */
open class ImagesGridAttachmentDelegate<T>(
        context: Context,
        private val count: Int,
        @LayoutRes private val layoutId: Int,
        private val imageBinder: ImageBinder,
        private val imageUriExtractor: ImageUriExtractor<in T>,
        private val callback: (List<T>, Int) -> Unit
) : AbsListItemAdapterDelegate<List<T>, Any, ImagesGridAttachmentDelegate.Holder<T>>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only the list size is checked, not the element type. For example, a list of nine items
     * matches the delegate built with count 9 and no delegate with another count.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
            item is List<*> && item.size == count

    override fun onCreateViewHolder(parent: ViewGroup): Holder<T> =
            Holder(inflater.inflate(layoutId, parent, false), count, callback)

    override fun onBindViewHolder(item: List<T>, holder: Holder<T>, payloads: MutableList<Any>) {
        // Set before the click handlers can run, because they read files at tap time. Rebinding a
        // recycled holder replaces the list it reports.
        holder.files = item
        for (i in 0 until count) {
            // Item i goes to the i-th view of IMAGE_IDS and OVERLAY_IDS. The overlay shows only
            // when the extractor reports VIDEO for that item.
            holder.overlays[i].visibility =
                    if (imageUriExtractor.getContentType(item[i]) == ContentType.VIDEO) View.VISIBLE else View.GONE
            // The placeholder is set first, so a recycled view does not keep showing the picture
            // of the list it held before while the new one loads.
            holder.images[i].setImageResource(R.drawable.ic_placeholder)
            // Preview prefers the extra small image and falls back to the small one
            imageBinder.bind(holder.images[i], imageUriExtractor.extractUri(item[i], Size.LARGE),
                    imageUriExtractor.extractUri(item[i], Size.EXTRA_SMALL)
                            ?: imageUriExtractor.extractUri(item[i], Size.SMALL))
        }
    }

    class Holder<T>(itemView: View, count: Int, callback: (List<T>, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        lateinit var files: List<T>
        /**
         * take(count) keeps the first count ids. For count 8 that is ivImageOne to ivImageEight
         * and ivOverlay1 to ivOverlay8, and the layout must contain all of them.
         */
        val images: List<ImageView> = IMAGE_IDS.take(count).map { itemView.findViewById<ImageView>(it) }
        val overlays: List<ImageView> = OVERLAY_IDS.take(count).map { itemView.findViewById<ImageView>(it) }

        init {
            // Listeners are set once per holder. Each one captures a fixed index but reads files
            // when tapped, so it always reports the current list.
            images.forEachIndexed { index, imageView -> imageView.onClick { callback(files, index) } }
        }
    }

    private companion object {
        /**
         * The order of these ids sets which item goes into which view. Both lists stop at ten, the
         * largest count used by the subclasses.
         */
        val IMAGE_IDS = listOf(R.id.ivImageOne, R.id.ivImageTwo, R.id.ivImageThree, R.id.ivImageFour,
                R.id.ivImageFive, R.id.ivImageSix, R.id.ivImageSeven, R.id.ivImageEight, R.id.ivImageNine,
                R.id.ivImageTen)
        val OVERLAY_IDS = listOf(R.id.ivOverlay1, R.id.ivOverlay2, R.id.ivOverlay3, R.id.ivOverlay4,
                R.id.ivOverlay5, R.id.ivOverlay6, R.id.ivOverlay7, R.id.ivOverlay8, R.id.ivOverlay9,
                R.id.ivOverlay10)
    }
}

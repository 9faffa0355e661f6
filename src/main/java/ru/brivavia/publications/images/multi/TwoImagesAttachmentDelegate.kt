/*
 * Renders a two-element list as a pair of images in a RecyclerView row managed by the
 * adapter-delegates library. isForViewType claims any list of exactly two items, and
 * onCreateViewHolder inflates the two-image layout into a Holder. onBindViewHolder stores the list
 * in the holder, shows a video overlay for each video item and passes each image's large and
 * fallback URIs to the ImageBinder. Holder sends clicks on either image to the constructor
 * callback with the list stored at bind time, so a bind must come before any tap can be reported.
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

class TwoImagesAttachmentDelegate<T>(
    context: Context,
    private val imageBinder: ImageBinder,
    imageUriExtractor: ImageUriExtractor<T>,
    private val callback: (List<T>, Int) -> Unit
) : AbsListItemAdapterDelegate<List<T>, Any, TwoImagesAttachmentDelegate.Holder<T>>() {

    private val imageUriExtractor: ImageUriExtractor<T> = imageUriExtractor
    private var inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        // Only the size is tested, not the element type, so any two-element list reaches
        // onBindViewHolder, which relies on indexes 0 and 1 existing.
        return item is List<*> && item.size == 2
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder<T> {
        val view = inflater.inflate(R.layout.publication_item_images_two, parent, false)

        return Holder(view, callback )
    }

    override fun onBindViewHolder(item: List<T>, holder: Holder<T>, payloads: List<Any>) {
        holder.files = item

        // Each overlay is set explicitly to visible or gone on every bind, so a reused holder
        // never keeps an overlay from an earlier item.
        holder.ivOverlayOne.visibility = if (imageUriExtractor.getContentType(item[0]) == ContentType.VIDEO) View.VISIBLE else View.GONE
        holder.ivOverlayTwo.visibility = if (imageUriExtractor.getContentType(item[1]) == ContentType.VIDEO) View.VISIBLE else View.GONE

        repeat(2) { position ->
            val imageView = if (position == 0) holder.ivImageOne else holder.ivImageTwo
            // The view is reset to the placeholder before binding, so it does not keep the picture
            // from an earlier bind.
            imageView.setImageResource(R.drawable.ic_placeholder)

            val imageUri = imageUriExtractor.extractUri(item[position], Size.LARGE)
            val previewUri = imageUriExtractor.extractUri(item[position], Size.SMALL)
            val planHolderUri = imageUriExtractor.extractUri(item[position], Size.EXTRA_SMALL)

            // The extra-small URI is the preferred second argument, and the small URI is used only
            // when extraction returns null for extra-small.
            imageBinder.bind(imageView, imageUri, planHolderUri ?: previewUri)
        }
    }

    class Holder<T> (
        itemView: View,
        callback: (List<T>, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        val ivImageOne: ImageView = itemView.findViewById(ru.brivavia.app.R.id.ivImageOne)
        val ivImageTwo: ImageView = itemView.findViewById(ru.brivavia.app.R.id.ivImageTwo)
        val ivOverlayOne = itemView.findViewById<View>(R.id.ivOverlay1) as ImageView
        val ivOverlayTwo = itemView.findViewById<View>(R.id.ivOverlay2) as ImageView
        lateinit var files: List<T>

        init {
            // Report the bound files together with the index of the tapped image
            ivImageOne.onClick { callback(files, 0) }
            ivImageTwo.onClick { callback(files, 1) }
        }
    }
}

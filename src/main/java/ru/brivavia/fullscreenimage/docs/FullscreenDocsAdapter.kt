package ru.brivavia.fullscreenimage.docs

import android.view.View
import android.view.ViewGroup

import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.fullscreenimage.ImageAdapter

/**
 * The images of the documents, then, while more may come, an empty page whose showing loads them.
 */
class FullscreenDocsAdapter(photos: ArrayList<FullscreenData>, listener: ClickListener) : ImageAdapter(photos, listener) {

    private var hasMore = true

    val imagesCount get() = photos.size

    override fun getCount() = photos.size + if (hasMore) 1 else 0

    override fun createPage(container: ViewGroup, position: Int): View =
        if (position < photos.size) super.createPage(container, position) else View(container.context)

    /**
     * Pages are made anew on a change, so the empty page gives way to the images loaded.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE

    fun addAll(images: List<FullscreenData>, hasMore: Boolean) {
        photos.addAll(images)
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    interface ClickListener : ImageAdapter.ClickListener
}

/*
 * Pages through the FullscreenData images with a ViewPager. Each page is an ImageView built in
 * createPage, added to the container and used as its own page key, so isViewFromObject compares by
 * identity. Subclasses can change createPage and getCount, as FullscreenDocsAdapter does. Every
 * page reports taps through the shared listener.
 */
package ru.brivavia.fullscreenimage

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import org.jetbrains.anko.onClick

import ru.brivavia.data.network.ImageLoader

/**
 * A page per image of [photos], which a tap reports.
 */
open class ImageAdapter(
    val photos: MutableList<FullscreenData>,
    private val listener: ClickListener
) : PagerAdapter() {

    override fun getCount() = photos.size

    /**
     * The object returned from instantiateItem is the page view itself, so an identity check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = createPage(container, position)
        container.addView(page)
        return page
    }

    /**
     * The image loads with a token, and the thumbnail shows until the full image arrives. A
     * position beyond photos throws, so subclasses that enlarge getCount must override this.
     */
    protected open fun createPage(container: ViewGroup, position: Int): View = ImageView(container.context).apply {
        val photo = photos[position]
        ImageLoader.loadWithTokenAndThumbnail(this, photo.imageUri, null, photo.beforeLoadThumbUri)
        // The listener gets no position, only the fact of a tap.
        onClick { listener.onPhotoClick() }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    interface ClickListener {
        fun onPhotoClick()
    }
}

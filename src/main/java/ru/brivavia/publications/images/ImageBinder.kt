package ru.brivavia.publications.images

import android.widget.ImageView

/**
 * Puts the picture at [url] into [imageView], showing the one at [previewUrl] until it has come.
 */
interface ImageBinder {
    fun bind(imageView: ImageView, url: String?, previewUrl: String?)
}

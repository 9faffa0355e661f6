package ru.brivavia.publications.images

import android.content.Context
import android.widget.ImageView

import androidx.core.content.ContextCompat

import ru.cherkizovo.R
import ru.brivavia.data.network.ImageLoader

/**
 * Loads the pictures with the user's token, as the server gives its files only with it.
 */
class ImageWithTokenBinder(private val context: Context) : ImageBinder {

    override fun bind(imageView: ImageView, url: String?, previewUrl: String?) =
            ImageLoader.loadWithTokenAndThumbnail(imageView, url,
                    ContextCompat.getDrawable(context, R.drawable.ic_placeholder), previewUrl)
}

package ru.brivavia.data.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.target.Target
import ru.brivavia.MainApp

/**
 * Loads images into views (with Glide). The "WithToken" loads are for the files of the network,
 * which the server gives out only with the user's token.
 */
object ImageLoader {

    fun createUrlWithToken(url: String): GlideUrl {
        val settings = NetworkSettings(MainApp.instance)
        val token = settings.authToken ?: settings.limitedToken
        val headers = LazyHeaders.Builder()
        if (token != null) headers.addHeader("Authorization", "OAuth $token")
        return GlideUrl(url, headers.build())
    }

    private fun withToken(url: String?) = url?.let { createUrlWithToken(it) }

    /**
     * Shows [drawable], or else the resource [res], while loading and when the image can't be had.
     */
    private fun <T> RequestBuilder<T>.placeholders(drawable: Drawable?, @DrawableRes res: Int?): RequestBuilder<T> =
        if (drawable == null && res != null) placeholder(res).error(res) else placeholder(drawable).error(drawable)

    fun load(imageView: ImageView, url: String?, placeholder: Drawable? = null) {
        Glide.with(imageView).load(url).placeholders(placeholder, null).into(imageView)
    }

    fun loadAsCircular(imageView: ImageView, url: String?, @DrawableRes placeholder: Int? = null, fallback: Drawable? = null) {
        Glide.with(imageView).load(url).circleCrop().placeholders(fallback, placeholder).into(imageView)
    }

    fun loadWithToken(imageView: ImageView, url: String?, @DrawableRes placeholder: Int) {
        Glide.with(imageView).load(withToken(url)).placeholders(null, placeholder).into(imageView)
    }

    fun loadWithToken(context: Context, target: Target<Bitmap>, imageUrl: String?) =
        loadWithTokenAndInt(context, target, imageUrl, null)

    /**
     * Loads the bitmap into [target], at [size] pixels square when given, else at its own size.
     */
    fun loadWithTokenAndInt(context: Context, target: Target<Bitmap>, imageUrl: String?, size: Int?) {
        val request = Glide.with(context).asBitmap().load(withToken(imageUrl))
        (if (size != null) request.override(size) else request).into(target)
    }

    /**
     * Shows the small image of [thumbnailUrl] until the one of [url] has come.
     */
    fun loadWithTokenAndThumbnail(imageView: ImageView, url: String?, placeholder: Drawable?, thumbnailUrl: String? = null) {
        Glide.with(imageView).load(withToken(url))
            .thumbnail(thumbnailUrl?.let { Glide.with(imageView).load(createUrlWithToken(it)) })
            .placeholders(placeholder, null)
            .into(imageView)
    }

    /**
     * Like [loadWithTokenAndThumbnail] without the token, with a drawable resource as the
     * placeholder; the image goes into [backView] as well, when there is one.
     */
    fun loadDrawable(imageView: ImageView, url: String?, @DrawableRes placeholder: Int, thumbnailUrl: String? = null,
                     backView: ImageView? = null) {
        for (view in listOfNotNull(imageView, backView)) {
            Glide.with(view).load(url)
                .thumbnail(thumbnailUrl?.let { Glide.with(view).load(it) })
                .placeholders(null, placeholder)
                .into(view)
        }
    }

    /**
     * Fetches the images into the cache before they are shown.
     */
    fun prefetch(context: Context, urls: List<String?>) {
        urls.filterNotNull().forEach { Glide.with(context).load(it).preload() }
    }
}

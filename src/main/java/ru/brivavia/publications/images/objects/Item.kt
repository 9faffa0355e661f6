/*
 * Loads a list of image URIs as bitmaps and lays them out on a grid with a given column count,
 * shaping rows by each picture's aspect ratio. uriToBitmapAndSize wraps one Glide bitmap request
 * in an Observable that emits the bitmap with its uri, or signals an error if the load fails.
 * getItems runs one request per uri, gathers the results into Items, then walks them once to set
 * imageRatio and share out each row's columns. The two list extensions only adapt attachments or
 * raw URIs to getItems, with a default of 15 columns.
 */
package ru.brivavia.publications.images.objects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.publications.Attachment

/**
 * One picture of a gallery: its [bitmap], width to height [imageRatio] and the grid [columns] it
 * takes.
 */
data class Item(val uri: Uri, var imageRatio: Float, var columns: Int, val bitmap: Bitmap)

fun uriToBitmapAndSize(ctx: Context, uri: Uri): Observable<Pair<Bitmap, Uri>> {
    return Observable.create<Pair<Bitmap, Uri>> { emitter ->
            Glide.with(ctx)
                .asBitmap()
                .load(ImageLoader.createUrlWithToken(uri.toString()))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        emitter.onNext(Pair(resource, uri))
                        emitter.onComplete()
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // tryOnError does not throw when the subscriber is already gone, and
                        // otherwise the error ends the flatMap in getItems and fails the whole
                        // Single.
                        emitter.tryOnError(IllegalStateException("Image load failed: $uri"))
                    }
                })
        }
}

fun getItems(ctx: Context, columns: Int, items: List<Uri>): Single<ArrayList<Item>> {
    return Observable.fromIterable(items)
        .subscribeOn(Schedulers.io())
        .flatMap { uriToBitmapAndSize(ctx, it) }
        .map { Item(it.second, 0f, columns, it.first) }
        .toList()
        .map {
            val allItems = ArrayList<Item>()
            val currentRowItems = ArrayList<Item>()
            var currentLineTotalWidth = 0f
            // Once the summed aspect ratios of a row exceed 2, the row's columns are shared out by ratio
            it.forEach { item ->
                item.imageRatio = item.bitmap.width.toFloat() / item.bitmap.height
                allItems.add(item)
                currentLineTotalWidth += item.imageRatio
                if (currentLineTotalWidth > 2f) {
                    var usedIndices = 0
                    for (i in currentRowItems) {
                        // For example, with 15 columns and ratios 1.0, 0.8 and 0.5, the third
                        // image raises the total to 2.3. The first image then gets
                        // (15*1.0/2.3).toInt() = 6 and the second gets 5.
                        i.columns = (columns * i.imageRatio / currentLineTotalWidth).toInt()
                        usedIndices += i.columns
                    }
                    // The item that closed the row takes the remainder, here 15 - 11 = 4, so
                    // truncation loss lands on it. Items of a final row whose total never passes 2
                    // keep the full count set at creation.
                    item.columns = columns - usedIndices
                    currentRowItems.clear()
                    currentLineTotalWidth = 0f
                } else {
                    currentRowItems.add(item)
                }
            }
            allItems
        }
        .subscribeOn(Schedulers.io())
}
fun List<Attachment>.attachmentToItems(context: Context, columns: Int = 15): Single<ArrayList<Item>> = getItems(context, columns, this.map { Uri.parse(it.url) })
fun List<Uri>.listToItems(context: Context, columns: Int = 15): Single<ArrayList<Item>> = getItems(context, columns, this)

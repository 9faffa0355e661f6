/*
 * Loads drawables through AppCompat and renders vector resources into bitmaps, for places that
 * need a Bitmap rather than a Drawable.
 */
package ru.brivavia.base.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

object DrawableUtils {
    /**
     * Loads vector drawables on every API level; throws if the resource cannot be loaded.
     */
    fun loadVector(@DrawableRes res: Int, context: Context): Drawable =
        AppCompatResources.getDrawable(context, res)!!

    fun bitmapFromVectorRes(@DrawableRes res: Int, context: Context): Bitmap {
        val drawable = loadVector(res, context)
        // The bitmap takes the drawable's intrinsic size in pixels; a drawable without an
        // intrinsic size reports -1, which makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds must cover the canvas; otherwise the drawable keeps its default empty bounds
        // and draws nothing.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}

fun loadVector(@DrawableRes res: Int, context: Context): Drawable = DrawableUtils.loadVector(res, context)

/**
 * Null clears the left drawable; the other three sides are always cleared.
 */
fun TextView.setDrawableLeft(drawable: Drawable?) = setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

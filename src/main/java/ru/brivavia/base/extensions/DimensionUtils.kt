package ru.brivavia.base.extensions

import android.content.res.Resources

object DimensionUtils {
    /**
     * dp to whole pixels at the screen's density.
     */
    fun getDp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density).toInt()
}

val Float.dp: Int get() = DimensionUtils.getDp(this)

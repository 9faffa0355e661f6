package ru.brivavia.base.extensions

import android.content.Context
import android.util.TypedValue
import android.view.View

object ViewCompatUtils {
    /**
     * How long a tapped control ignores further taps.
     */
    const val DEFAULT_DELAY_MS = 1000L
}

const val DEFAULT_DELAY_MS = ViewCompatUtils.DEFAULT_DELAY_MS

fun View.onClick(action: (View?) -> Unit) = setOnClickListener(action)

/**
 * Like [onClick], but taps within [DEFAULT_DELAY_MS] of the last handled one are ignored.
 */
fun View.onClickDebounce(action: (View?) -> Unit) {
    var lastClickMs = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickMs >= DEFAULT_DELAY_MS) {
            lastClickMs = now
            action(it)
        }
    }
}

fun getThemeAccentColor(context: Context): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
    return value.data
}

package ru.brivavia.base.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object DisplayUtils {
    fun hideSoftKeyboard(activity: Activity) {
        // Falls back to a new view when nothing has focus, so the call never gets a null view.
        val view = activity.currentFocus ?: View(activity)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun Activity.hideSoftKeyboard() = DisplayUtils.hideSoftKeyboard(this)

/**
 * Width in pixels from the current display metrics, which follow the orientation.
 */
fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

/*
 * Object wrapper around the Activity.hideSoftKeyboard extension from base.extensions.
 */
package ru.brivavia.utils

import android.app.Activity
import ru.brivavia.base.extensions.hideSoftKeyboard

object DisplayUtils {
    fun hideSoftKeyboard(activity: Activity) = activity.hideSoftKeyboard()
}

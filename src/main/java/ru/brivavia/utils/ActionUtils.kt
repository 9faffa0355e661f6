package ru.brivavia.utils

import android.content.Context
import ru.brivavia.base.utils.ContextUtils

object ActionUtils {
    /**
     * Opens [url] in a browser; false if no app can open it.
     */
    fun showBrowserLink(context: Context, url: String): Boolean = ContextUtils.showBrowserLink(context, url)
}

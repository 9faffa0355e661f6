package ru.brivavia.utils

import android.text.Spanned
import ru.brivavia.base.extensions.fromHtmlCompat

object StringUtils {
    /**
     * Null reads as empty HTML.
     */
    fun fromHtmlCompat(html: String?): Spanned = (html ?: "").fromHtmlCompat()
}

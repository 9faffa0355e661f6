/*
 * Parses HTML into styled text in legacy mode, which separates block elements with blank lines.
 */
package ru.brivavia.base.extensions

import android.text.Spanned
import androidx.core.text.HtmlCompat

object CompatUtils {
    fun fromHtmlCompat(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun String.fromHtmlCompat(): Spanned = CompatUtils.fromHtmlCompat(this)

package ru.brivavia.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import ru.brivavia.MainApp
import ru.brivavia.internal.di.Injection

/**
 * Whether [url] lies under the base url of the user's network, i.e. can be opened in the app.
 */
fun checkIfDomainUrl(url: String): Boolean {
    val baseUrl = Injection.provideNetworkSettings(MainApp.instance).baseUrl ?: return false
    return url.startsWith(baseUrl)
}

private val LINK_SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:")

/**
 * The link as the browser gets it: http:// is put before a link that names no scheme.
 */
fun withScheme(link: String): String = if (LINK_SCHEME.containsMatchIn(link)) link else "http://$link"

/**
 * 0, the value of a missing id, becomes null.
 */
fun nullify(id: Long): Long? = if (id == 0L) null else id

/**
 * Decodes a base64 PNG (or other image); null if the bytes are not an image.
 */
fun String.toBitmapFromPng(): Bitmap? {
    val bytes = Base64.decode(this, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

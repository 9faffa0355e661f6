package ru.brivavia.domain.auth

import android.net.Uri

/**
 * A company's network that a phone number may sign in to.
 */
class CompanyNetwork(val title: String, val url: String) {

    /** The network's address without its scheme, as the server names it. */
    val hostWithSubHost: String get() = Uri.parse(url).run { host + path.orEmpty() }
}

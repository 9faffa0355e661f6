package ru.brivavia.about.licenses

/**
 * An open-source library the app is built with: [text] names its licence, [url] is its home page.
 */
data class License(val title: String, val text: String, val url: String)

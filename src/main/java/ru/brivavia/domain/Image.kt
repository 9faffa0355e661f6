package ru.brivavia.domain

/**
 * An image in its sizes: the small preview, the default (double-size thumbnail) and the original.
 */
class Image(
    val previewFileUrl: String?,
    val defaultFileUrl: String?,
    val originalFileUrl: String?
) {
    val thumbX2: String? get() = defaultFileUrl

    /** The largest size there is. */
    val maxAvailable: String? get() = originalFileUrl ?: defaultFileUrl ?: previewFileUrl
}

package ru.brivavia.publications.images

/**
 * Tells where the picture of a media item of type [T] is in a given size, and what the item is.
 */
interface ImageUriExtractor<in T> {
    fun extractUri(item: T, size: Size): String?
    fun getContentType(item: T): ContentType
}

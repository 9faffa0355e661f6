package ru.brivavia.publications.images

/**
 * What an attached media item is; a video gets a play mark over its picture.
 */
enum class ContentType {
    IMAGE,
    VIDEO
}

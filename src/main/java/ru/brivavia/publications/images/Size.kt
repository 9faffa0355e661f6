package ru.brivavia.publications.images

/**
 * The sizes a media item's picture comes in.
 */
enum class Size {
    EXTRA_SMALL,
    SMALL,
    LARGE
}

package ru.brivavia.data.device.photo

/**
 * Where EmptyMediaActivity takes content from.
 */
enum class ImageSource {
    CAMERA,
    GALLERY
}

/*
 * Sets up the collage for exactly ten pictures: only a list of ten items gets the ten-picture
 * layout, and ImagesGridAttachmentDelegate does all binding and tap reporting.
 */
package ru.brivavia.publications.images.multi

import android.content.Context

import ru.cherkizovo.R
import ru.brivavia.publications.images.ImageBinder
import ru.brivavia.publications.images.ImageUriExtractor

class TenImagesAttachmentDelegate<T>(
        context: Context,
        imageBinder: ImageBinder,
        imageUriExtractor: ImageUriExtractor<in T>,
        callback: (List<T>, Int) -> Unit
) : ImagesGridAttachmentDelegate<T>(context, 10, R.layout.publication_item_images_ten, imageBinder, imageUriExtractor, callback)

/*
 * Sets up the collage for exactly eight pictures: only a list of eight items gets the
 * eight-picture layout, and ImagesGridAttachmentDelegate does all binding and tap reporting.
 */
package ru.brivavia.publications.images.multi

import android.content.Context

import ru.cherkizovo.R
import ru.brivavia.publications.images.ImageBinder
import ru.brivavia.publications.images.ImageUriExtractor

class EightImagesAttachmentDelegate<T>(
        context: Context,
        imageBinder: ImageBinder,
        imageUriExtractor: ImageUriExtractor<in T>,
        callback: (List<T>, Int) -> Unit
) : ImagesGridAttachmentDelegate<T>(context, 8, R.layout.publication_item_images_eight, imageBinder, imageUriExtractor, callback)

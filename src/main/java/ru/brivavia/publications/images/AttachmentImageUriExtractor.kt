package ru.brivavia.publications.images

import ru.brivavia.domain.publications.Attachment

/**
 * Takes the picture of an attachment from its image or, for a video, from its preview.
 */
class AttachmentImageUriExtractor : ImageUriExtractor<Attachment> {

    override fun extractUri(item: Attachment, size: Size): String? {
        val image = item.image ?: item.videoPreview ?: return null
        return when (size) {
            Size.EXTRA_SMALL -> image.urlUltrasmall
            Size.SMALL -> image.urlSmall
            Size.LARGE -> image.urlLarge
        }
    }

    override fun getContentType(item: Attachment): ContentType =
            if (item.videoPreview != null || item.isVideo) ContentType.VIDEO else ContentType.IMAGE
}

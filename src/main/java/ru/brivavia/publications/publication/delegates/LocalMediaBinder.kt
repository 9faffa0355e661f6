package ru.brivavia.publications.publication.delegates

import android.net.Uri
import android.widget.ImageView

import ru.brivavia.data.network.ImageLoader
import ru.brivavia.publications.AttachmentRouter
import ru.brivavia.publications.images.ContentType
import ru.brivavia.publications.images.ImageBinder
import ru.brivavia.publications.images.ImageUriExtractor
import ru.brivavia.publications.images.Size

/**
 * Previews of media picked on the device but not sent yet: every size is the local file itself,
 * loaded without the auth token, and a video is told by its extension.
 */
object LocalMediaBinder : ImageBinder, ImageUriExtractor<Uri> {

    override fun bind(imageView: ImageView, url: String?, previewUrl: String?) = ImageLoader.load(imageView, url)

    override fun extractUri(item: Uri, size: Size): String? = item.toString()

    override fun getContentType(item: Uri): ContentType =
        if (AttachmentRouter.isVideoType(item.toString().substringAfterLast("."))) ContentType.VIDEO else ContentType.IMAGE
}

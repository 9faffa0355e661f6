/*
 * Routes a tapped attachment either to the in-app media player or to a fallback lambda given to
 * the constructor, and sorts file extensions into type groups. The companion helpers lowercase an
 * extension with the default locale and look it up in the extension collections on Attachment.
 * getVideoIndices and getChatAttachmentIcon build on those checks.
 */
package ru.brivavia.publications

import android.content.Context
import android.net.Uri
import ru.cherkizovo.R
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.publications.media.MediaPlayerActivity
import timber.log.Timber
import java.util.Locale

/**
 * Route user driven intent order
 */
class AttachmentRouter(
        private val fallback: (ctx: Context, attachment: Attachment) -> Unit
) {
    /**
     * Any attachment like button clicked
     * @param context required for starting Activity or Intent
     * @param attachment domain object attachment
     */
    fun process(context: Context, attachment: Attachment) {
        Timber.i("Attachment: $attachment")

        when (attachment.isVideoOrAudio) {
            // A video or audio attachment with a null url is skipped by let, so nothing starts and
            // the fallback is not called either.
            true -> attachment.url?.let {
                Timber.i("Loading attachment: $attachment")
                context.startActivity(
                        MediaPlayerActivity.show(
                                context,
                                attachment.id,
                                it,
                                attachment.providerType,
                                attachment.authToken
                        )
                )
            }
            else -> fallback(context, attachment)
        }
    }

    companion object {
        fun getVideoIndices(list: List<Uri>): ArrayList<Int> {
            val videoIndices = ArrayList<Int>()
            // Returns the positions of entries whose extension is a video type, in list order; an
            // empty list gives an empty result.
            for (i in list.indices) {
                // The extension is the text after the last dot of the whole URI string, so any
                // query or fragment stays attached. For example, a URI ending in clip.MP4 yields
                // MP4, which isVideoType lowercases to mp4; a URI with no dot yields the whole
                // string.
                val url = list[i].toString().split(".")
                val result = isVideoType(url[url.size - 1])
                if (result)
                    videoIndices.add(i)
            }
            return videoIndices
        }

        fun isVideoType(type: String) = Attachment.VIDEO.contains(type.lowercase(Locale.getDefault()))
        fun isTableType(type: String) = Attachment.TABLES.contains(type.lowercase(Locale.getDefault()))
        fun isWordType(type: String) = Attachment.WORD.contains(type.lowercase(Locale.getDefault()))
        fun isPDFType(type: String) = Attachment.PDF.contains(type.lowercase(Locale.getDefault()))
        fun isImageType(type: String) = Attachment.IMAGE.contains(type.lowercase(Locale.getDefault()))
        fun isArchivesType(type: String) = Attachment.ARCHIVES.contains(type.lowercase(Locale.getDefault()))
        fun isMusicType(type: String) = Attachment.MUSIC.contains(type.lowercase(Locale.getDefault()))

        /**
         * Gives the same result as isImageType, isVideoType or isMusicType combined with or.
         */
        fun isMediaType(type: String): Boolean {
            return if (Attachment.IMAGE.contains(type.lowercase(Locale.getDefault())) || Attachment.VIDEO.contains(type.lowercase(Locale.getDefault())) || Attachment.MUSIC.contains(type.lowercase(Locale.getDefault()))) {
                true
            } else
                false
        }

        /**
         * Branches are tested top to bottom, so an extension listed in several groups gets the
         * first match. Video and music share the mp3 icon, outgoing messages get the white
         * variant, images get null, and anything unmatched gets the txt icon.
         */
        fun getChatAttachmentIcon(isOutgoingMessage: Boolean, type: String): Int? {
            return when {
                isWordType(type) -> {
                    if (isOutgoingMessage)
                        R.drawable.ic_attachment_type_doc_white
                    else
                        R.drawable.ic_attachment_type_doc
                }

                isArchivesType(type) -> {
                    if (isOutgoingMessage)
                        R.drawable.ic_attachment_type_zip_white
                    else
                        R.drawable.ic_attachment_type_zip
                }

                isPDFType(type) -> {
                    if (isOutgoingMessage)
                        R.drawable.ic_attachment_type_pdf_white
                    else
                        R.drawable.ic_attachment_type_pdf
                }

                isTableType(type) -> {
                    if (isOutgoingMessage)
                        R.drawable.ic_attachment_type_xls_white
                    else
                        R.drawable.ic_attachment_type_xls
                }

                isVideoType(type) || isMusicType(type) -> {
                    if (isOutgoingMessage)
                        R.drawable.ic_attachment_type_mp3_white
                    else
                        R.drawable.ic_attachment_type_mp3
                }

                isImageType(type) -> {
                    null
                }

                else -> {
                    if (isOutgoingMessage)
                        R.drawable.ic_attachment_type_txt_white
                    else
                        R.drawable.ic_attachment_type_txt
                }
            }
        }
    }
}

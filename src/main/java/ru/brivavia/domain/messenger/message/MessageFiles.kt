package ru.brivavia.domain.messenger.message

import ru.brivavia.domain.publications.Attachment

/**
 * The attached_files of a message, split by kind as the server sends them. data holds the local
 * files of a message being sent, for upload; it never travels as JSON.
 */
class MessageFiles(@Transient val data: List<Attachment> = emptyList()) {
    var images_2: List<Attachment>? = null
    var videos_2: List<Attachment>? = null
    var files_2: List<Attachment>? = null
}

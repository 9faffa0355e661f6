package ru.brivavia.domain.files

/**
 * A file as stored on the server after an upload; id is what posts, comments and messages refer to.
 */
data class FileInfo(
    val id: String,
    val title: String?,
    val extension: String?,
    val size: Long?
)

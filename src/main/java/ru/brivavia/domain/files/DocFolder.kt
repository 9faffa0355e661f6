/*
 * A folder entry in a documents list, with its title and id.
 */
package ru.brivavia.domain.files

data class DocFolder(
    val title: String,
    val folderId: Long
)

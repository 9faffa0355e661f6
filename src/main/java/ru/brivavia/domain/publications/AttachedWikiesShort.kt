/*
 * Read-only short record of an attached wiki: id, name, URLs, text excerpt.
 */
package ru.brivavia.domain.publications

data class AttachedWikiesShort (
    val id: Long,
    val name: String,
    val webUrl: String,
    val url: String,
    val bodyShortText: String
)

/*
 * Holds a wiki page's id together with its nullable name, URLs and HTML body.
 */
package ru.brivavia.domain.files

data class Wiki(
    val id: Long,
    val name: String?,
    val webUrl: String?,
    val url: String?,
    val bodyHtml: String?
)

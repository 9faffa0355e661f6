/*
 * A category of resources with an id and an optional title.
 */
package ru.brivavia.domain.files

data class Category(
    val id: Long,
    val title: String?,
    val resources: List<Resource>
)

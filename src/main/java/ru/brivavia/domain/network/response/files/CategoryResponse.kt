/*
 * A category with a nullable title and a required list of ResourceResponse entries.
 */
package ru.brivavia.domain.network.response.files

class CategoryResponse(
    val id: Long,
    val title: String?,
    val resources: List<ResourceResponse>
)

/*
 * Holds one resource entry; only id and type are required, and all other fields are nullable.
 */
package ru.brivavia.domain.files

data class Resource(
    val id: Long,
    val resourceId: Long?,
    val type: DocumentType,
    val title: String?,
    val url: String?,
    val grantType: String?,
    val clientSecret: String?,
    val code: String?
)

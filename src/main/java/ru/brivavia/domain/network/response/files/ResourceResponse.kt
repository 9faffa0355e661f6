package ru.brivavia.domain.network.response.files

import com.google.gson.annotations.SerializedName

/**
 * type is a DocumentType name ("Url", "CustomForm" or "Wiki"); resource_id is the wiki id.
 */
class ResourceResponse(
    val id: Long,
    @SerializedName("resource_id")
    val resourceId: Long?,
    val type: String,
    val title: String?,
    val url: String?,
    @SerializedName("grant_type")
    val grantType: String?,
    @SerializedName("client_secret")
    val clientSecret: String?,
    val code: String?
)

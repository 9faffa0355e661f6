/*
 * Short form of an attached wiki, in which id, name, webUrl, url and the body_short_text preview
 * are all non-null.
 */
package ru.brivavia.domain.network.response.publications

import com.google.gson.annotations.SerializedName

class AttachedWikiesShortResponse(
    val id: Long,
    val name: String,
    @SerializedName("web_url")
    val webUrl: String,
    val url: String,
    @SerializedName("body_short_text")
    val bodyShortText: String
)

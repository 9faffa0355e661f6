/*
 * Response that wraps one wiki page under the wiki key.
 */
package ru.brivavia.domain.network.response.files

import com.google.gson.annotations.SerializedName

import ru.brivavia.domain.network.response.BaseResponse

class WikiObjectResponse(
    val wiki: WikiResponse
) : BaseResponse() {

    /**
     * Only the numeric id is required, and name, webUrl, url and bodyHtml (from body_html) may
     * each be null.
     */
    class WikiResponse(
        val id: Long,
        val name: String?,
        @SerializedName("web_url")
        val webUrl: String?,
        val url: String?,
        @SerializedName("body_html")
        val bodyHtml: String?
    )
}

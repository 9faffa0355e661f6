package ru.brivavia.domain.network.response.chat

import com.google.gson.annotations.SerializedName

/**
 * Paging of a list response: the URL of the next page, null on the last one.
 */
class Additional(
    @SerializedName("load_more_url") val loadMoreUrl: String?
)

/*
 * Response that nests custom pages under data.pages.
 */
package ru.brivavia.domain.network.response.files

import ru.brivavia.domain.network.response.BaseResponse

class CustomPagesResponse(
    val data: Data
) : BaseResponse() {

    /**
     * Holds only the pages list.
     */
    class Data(val pages: List<Page>)

    /**
     * A page whose id is required and whose title and url may each be null.
     */
    class Page(
        val id: Long,
        val title: String?,
        val url: String?
    )
}

/*
 * Response listing HeadTag feed filters in data.
 */
package ru.brivavia.domain.network.response.publications

import ru.brivavia.domain.network.response.BaseResponse

class HeadTagsResponse(
    val data: List<HeadTag>
) : BaseResponse()

package ru.brivavia.domain.network.response.publications

import ru.brivavia.domain.network.response.BaseResponse

/**
 * comment is the comment text without markup, for editing.
 */
class ClearCommentResponse(
    val comment: String
) : BaseResponse()

package ru.brivavia.domain.network.response.publications

import ru.brivavia.domain.network.response.BaseResponse

/**
 * The poll as it stands after the change.
 */
class UpdateVotedResponse(
    val data: PostResponse.PollDataResponse
) : BaseResponse()

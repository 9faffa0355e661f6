package ru.brivavia.domain.network.response.publications

import ru.brivavia.domain.network.response.BaseResponse

/**
 * The id of a created announcement.
 */
class AnnouncementResponse(
    val id: Long
) : BaseResponse()

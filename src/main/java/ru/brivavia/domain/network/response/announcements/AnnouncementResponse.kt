package ru.brivavia.domain.network.response.announcements

import ru.brivavia.domain.network.response.BaseResponse

/**
 * The announcements of one group.
 */
class AnnouncementResponse(
    val data: List<Announcement>
) : BaseResponse()

/*
 * Response body whose data field holds a list of AnnouncementSource items.
 */
package ru.brivavia.domain.network.response.announcements

import ru.brivavia.domain.network.response.BaseResponse

/**
 * Extends BaseResponse and carries only the data list.
 */
class AnnouncementSourceResponse(
    val data: List<AnnouncementSource>
) : BaseResponse()

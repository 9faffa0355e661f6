/*
 * Use case that fetches one group's announcements by passing the groupId in Params to the data
 * source and returning its Single unchanged.
 */
package ru.brivavia.domain.announcements

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.announcements.Announcement

class GetGroupAnnouncements constructor(
    private val networkGateway: AnnouncementsDataSource
) : SingleUseCase<List<Announcement>, GetGroupAnnouncements.Params>() {

    override fun execute(params: Params): Single<List<Announcement>> =
        networkGateway.getAnnouncementsForGroup(params.groupId)

    class Params(val groupId: Long)
}

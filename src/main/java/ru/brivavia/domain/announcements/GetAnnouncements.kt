/*
 * Use case that fetches all announcements from the data source. Params is empty because the
 * request takes no arguments.
 */
package ru.brivavia.domain.announcements

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.announcements.AnnouncementSource

class GetAnnouncements constructor(
    private val networkGateway: AnnouncementsDataSource
) : SingleUseCase<List<AnnouncementSource>, GetAnnouncements.Params>() {

    override fun execute(params: Params): Single<List<AnnouncementSource>> =
        networkGateway.getAnnouncements()

    class Params
}

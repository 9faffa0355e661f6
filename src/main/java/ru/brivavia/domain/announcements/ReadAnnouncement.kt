/*
 * Use case that marks one announcement as read by forwarding the id in Params to the data source.
 */
package ru.brivavia.domain.announcements

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class ReadAnnouncement constructor(
    private val networkGateway: AnnouncementsDataSource
) : CompletableUseCase<ReadAnnouncement.Params>() {

    override fun execute(params: Params): Completable =
        networkGateway.readAnnouncement(params.id)

    class Params(val id: Long)
}

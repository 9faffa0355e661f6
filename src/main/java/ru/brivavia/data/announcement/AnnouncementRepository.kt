/*
 * Loads announcements, either all of them or those of one group, and marks one as read through the
 * announcement REST service. Each call passes the service's Single through RestApi.prepareRequest
 * and then subscribes on the io scheduler from the injected RxSchedulers. The list calls unwrap
 * the response's data field.
 */
package ru.brivavia.data.announcement

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.AnnouncementService
import ru.brivavia.domain.announcements.AnnouncementsDataSource
import ru.brivavia.domain.network.response.announcements.Announcement
import ru.brivavia.domain.network.response.announcements.AnnouncementSource

/**
 * Репозитоирй объявлений для получения и последующей передачи данных в UI слой.
 */
internal class AnnouncementRepository(private val rxSchedulers: RxSchedulers) : AnnouncementsDataSource {

    /**
     * The service is built once per repository and reused by every call.
     */
    private val announcementsService = RestApi.createService(AnnouncementService::class.java)

    /**
     * получить все объявления
     */
    override fun getAnnouncements(): Single<List<AnnouncementSource>> {
        return RestApi.prepareRequest(announcementsService.getAnnouncements())
            .map { it.data }
            .subscribeOn(rxSchedulers.io)
    }

    /**
     * пометить объявление как прочитанное
     */
    override fun readAnnouncement(id: Long): Completable {
        // The response body is discarded. The Completable finishes when the request succeeds and
        // errors when it fails.
        return Completable.fromSingle(RestApi.prepareRequest(announcementsService.readAnnouncement(id)).subscribeOn(rxSchedulers.io))
    }

    /**
     * получить все объявления группы
     */
    override fun getAnnouncementsForGroup(groupId: Long): Single<List<Announcement>> {
        return RestApi.prepareRequest(announcementsService.getAnnouncementsForGroup(groupId))
            .map { it.data }
            .subscribeOn(rxSchedulers.io)
    }
}

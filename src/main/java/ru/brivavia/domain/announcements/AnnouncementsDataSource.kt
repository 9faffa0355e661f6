/*
 * The server's announcements: the list of sources, marking one as read by id, and those of one
 * group.
 */
package ru.brivavia.domain.announcements

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.domain.network.response.announcements.Announcement
import ru.brivavia.domain.network.response.announcements.AnnouncementSource

interface AnnouncementsDataSource {

    fun getAnnouncements(): Single<List<AnnouncementSource>>

    fun readAnnouncement(id: Long): Completable

    fun getAnnouncementsForGroup(groupId: Long): Single<List<Announcement>>
}

/*
 * Undoes BlockGroupNotification: params is the id of the group whose pushes are shown again,
 * passed to unBlockNotifications.
 */
package ru.brivavia.domain.group.notifications

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class UnblockGroupNotification(private val groupNotificationsDataSource: GroupNotificationsDataSource) : CompletableUseCase<Long>() {

    override fun execute(params: Long): Completable = groupNotificationsDataSource.unBlockNotifications(params)
}

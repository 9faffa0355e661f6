package ru.brivavia.domain.group.notifications

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

/**
 * The params value is the id of the group whose pushes are no longer shown.
 */
class BlockGroupNotification(private val groupNotificationsDataSource: GroupNotificationsDataSource) : CompletableUseCase<Long>() {

    override fun execute(params: Long): Completable = groupNotificationsDataSource.blockNotifications(params)
}

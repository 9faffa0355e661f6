/*
 * Reports whether notifications are enabled for one group: the Long parameter is the group id, and
 * the data source's Single is returned unchanged.
 */
package ru.brivavia.domain.group.notifications

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GetGroupNotificationState constructor(private val groupNotificationsDataSource: GroupNotificationsDataSource)
    : SingleUseCase<Boolean, Long>(){
    override fun execute(params: Long): Single<Boolean> =
        groupNotificationsDataSource.isNotificationForGroupEnabled(params)
}

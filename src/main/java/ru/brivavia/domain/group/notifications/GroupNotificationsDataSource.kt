/*
 * Declares reactive storage of per-group notification settings: a Single query by group id,
 * Completable block and unblock calls per group, and a parameterless clear.
 */
package ru.brivavia.domain.group.notifications

import io.reactivex.Completable
import io.reactivex.Single

interface GroupNotificationsDataSource {
    fun isNotificationForGroupEnabled(groupId: Long): Single<Boolean>

    fun blockNotifications(groupId: Long): Completable

    fun unBlockNotifications(groupId: Long): Completable

    fun clear(): Completable

}

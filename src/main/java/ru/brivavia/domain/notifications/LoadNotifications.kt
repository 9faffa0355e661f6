/*
 * A use case with no parameters that returns the notification list straight from
 * NotificationsDataSource.load(); whatever is passed as params is ignored.
 */
package ru.brivavia.domain.notifications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class LoadNotifications(
        private val notificationsDataSource: NotificationsDataSource
) : SingleUseCase<List<Notification>, Void?>() {

    override fun execute(params: Void?): Single<List<Notification>> = notificationsDataSource.load()
}

package ru.brivavia.domain.notifications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class UnregisterDeviceForPushNotification(
        private val notificationDataSource: NotificationsDataSource
) : CompletableUseCase<Void?>() {

    override fun execute(params: Void?): Completable {
        return notificationDataSource.unregisterDevice()
    }
}

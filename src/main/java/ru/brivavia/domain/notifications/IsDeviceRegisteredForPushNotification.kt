package ru.brivavia.domain.notifications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class IsDeviceRegisteredForPushNotification(
        private val notificationDataSource: NotificationsDataSource
): SingleUseCase<Boolean, Void?>() {
    override fun execute(params: Void?): Single<Boolean> {
        return notificationDataSource.isDeviceRegistered()
    }
}

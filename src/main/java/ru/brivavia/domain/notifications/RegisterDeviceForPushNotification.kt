package ru.brivavia.domain.notifications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class RegisterDeviceForPushNotification(
        private val notificationDataSource: NotificationsDataSource
) : CompletableUseCase<String>() {

    override fun execute(params: String): Completable {
        return notificationDataSource.registerDevice(params)
    }
}

package ru.brivavia.domain.notifications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class SetDeviceRegisteredStatusForPushNotification(
        private val notificationDataSource: NotificationsDataSource
) : CompletableUseCase<Boolean>() {

    override fun execute(params: Boolean): Completable {
        return notificationDataSource.setDeviceRegisteredStatus(params)
    }
}

package ru.brivavia.domain.notifications

import io.reactivex.Single
import javax.inject.Inject
import ru.brivavia.domain.base.SingleUseCase

class ReadNotification @Inject constructor(
        val notificationsDataSource: NotificationsDataSource
) : SingleUseCase<Notification, ReadNotification.Params>() {

    override fun execute(params: Params): Single<Notification> {
        return notificationsDataSource.read(params.notification)
                .andThen(Single.just(params.notification.copy(isRead = true)))
    }

    class Params(val notification: Notification)
}

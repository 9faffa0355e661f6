package ru.brivavia.domain.notifications

import io.reactivex.Single
import javax.inject.Inject
import ru.brivavia.domain.base.SingleUseCase

class GetUnreadNotificationsCount @Inject constructor(
        val notificationsDataSource: NotificationsDataSource
) : SingleUseCase<Int, Void>() {

    override fun execute(params: Void?): Single<Int> = Single.fromCallable {
        notificationsDataSource.getUnreadCount()
    }
}

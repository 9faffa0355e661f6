package ru.brivavia.domain.notifications

import io.reactivex.Completable
import javax.inject.Inject
import ru.brivavia.domain.base.CompletableUseCase

class FetchNotifications @Inject constructor(
        val notificationsDataSource: NotificationsDataSource
) : CompletableUseCase<Void>() {

    override fun execute(params: Void?): Completable = notificationsDataSource.fetch()
}

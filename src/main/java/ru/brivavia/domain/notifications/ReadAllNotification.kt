/*
 * Loads the notifications, drops the read ones and passes the rest to a single read call, so the
 * Completable finishes only after both the load and the read.
 */
package ru.brivavia.domain.notifications

import io.reactivex.Completable
import javax.inject.Inject
import ru.brivavia.domain.base.CompletableUseCase

/**
 * Marks every unread notification of the loaded list as read.
 */
class ReadAllNotification @Inject constructor(
        val notificationsDataSource: NotificationsDataSource
) : CompletableUseCase<Void>() {

    override fun execute(params: Void?): Completable = notificationsDataSource.load()
            .flatMapCompletable { list ->
                val unread = list.filter { !it.isRead }
                // An empty or all-read list completes at once, with no read call made.
                if (unread.isEmpty()) Completable.complete()
                else notificationsDataSource.read(*unread.toTypedArray())
            }
}

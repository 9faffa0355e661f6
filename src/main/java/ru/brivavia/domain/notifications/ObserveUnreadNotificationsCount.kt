package ru.brivavia.domain.notifications

import io.reactivex.Observable
import javax.inject.Inject
import ru.brivavia.domain.base.ObservableUseCase

class ObserveUnreadNotificationsCount @Inject constructor(
    val notificationsDataSource: NotificationsDataSource
) : ObservableUseCase<Int, Void?>() {

    override fun execute(params: Void?): Observable<Int> = notificationsDataSource.observeUnreadCount()
}

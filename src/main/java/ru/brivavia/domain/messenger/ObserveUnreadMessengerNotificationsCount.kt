/*
 * Streams the unread messenger count from MessengerDataSource as an Observable that may emit
 * repeatedly; takes no input.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Observable

import javax.inject.Inject

import ru.brivavia.domain.base.ObservableUseCase

class ObserveUnreadMessengerNotificationsCount @Inject constructor(val dataSource: MessengerDataSource) :
    ObservableUseCase<Int, Void>() {
    override fun execute(params: Void?): Observable<Int> =
        dataSource.observeUnreadCount()
}

/*
 * Drives a notifications screen: it reads stored notifications, falls back to a network fetch and
 * a second read when the store is empty, then caches the list, asks the view to prefetch photo
 * URLs and hands the list to the view. Each emission of the unread-count stream repeats that load,
 * and refresh always takes the fetch path. Streams are added to subscriptions from
 * SubscriptionsPresenter and switched to uiScheduler before touching the view, except the
 * messenger-package lookup. A private-message click opens the messenger when it is installed and
 * otherwise switches to the messenger tab.
 */
package ru.brivavia.main.notifications

import android.app.NotificationManager

import io.reactivex.Scheduler
import io.reactivex.Single

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.databases.NotificationsBase
import ru.brivavia.domain.messenger.CheckIsMessengerInstalled
import ru.brivavia.domain.messenger.GetMessengerPackage
import ru.brivavia.domain.notifications.FetchNotifications
import ru.brivavia.domain.notifications.LoadNotifications
import ru.brivavia.domain.notifications.Notification
import ru.brivavia.domain.notifications.ObserveUnreadNotificationsCount
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class NotificationsPresenter(
    val view: ru.brivavia.main.notifications.NotificationsPresenter.View,
    private val loadNotifications: LoadNotifications,
    private val fetchNotifications: FetchNotifications,
    private val observeUnreadNotificationsCount: ObserveUnreadNotificationsCount,
    private val checkIsMessengerInstalled: CheckIsMessengerInstalled,
    private val getMessengerPackage: GetMessengerPackage,
    @UiThread private val uiScheduler: Scheduler,
    private val manager: NotificationManager
) : SubscriptionsPresenter() {

    private val notificationsBase = NotificationsBase()

    /**
     * Runs the first load, then ties later loads to unread-count changes, and finally removes
     * every notification this app has posted through the manager.
     */
    override fun start() {
        load()
        subscribeToNotificationCount()

        clear()
    }

    fun clear() {
        manager.cancelAll()
    }

    fun prefetch(list: List<Notification>) {
        // One entry per notification keeps the list aligned with the input; a notification without
        // a photo yields null rather than being dropped.
        val urls = list.map { it.photo?.maxAvailable }
        view.prefetch(urls)
    }

    private fun load() {
        view.showProgress()

        // An empty local result triggers fetchNotifications and then reads the store again, so the
        // second read's list reaches the view even if it is still empty; a non-empty result skips
        // the network.
        subscriptions += loadNotifications.execute(null)
            .flatMap { t ->
                if (t.isEmpty()) {
                    Timber.i("T is empty")
                    fetchNotifications.execute(null).andThen(loadNotifications.execute(null))
                } else {
                    Timber.i("T is not empty")
                    Single.just(t)
                }
            }

            .observeOn(uiScheduler)
            .doOnSuccess { view.hideProgress() }
            .subscribe({
                // Resave cache and notify view
                prefetch(it)
                // saveResponse is subscribed on its own, outside subscriptions, so the view is
                // updated without waiting for the cache write to finish.
                notificationsBase.saveResponse(it).subscribe()
                view.onLoaded(it)
            }, ::processError)
    }

    private fun subscribeToNotificationCount() {
        // Every unread-count emission reruns the full load, including showProgress and the
        // empty-store fetch check.
        subscriptions += observeUnreadNotificationsCount.execute(null)
            .observeOn(uiScheduler)
            .subscribe { load() }
    }

    private fun processError(error: Throwable) {
        Timber.e(error)
        view.showError(error.message)
    }

    fun refresh() {
        // Unlike load, this always fetches before reading and does not call showProgress or
        // prefetch.
        subscriptions += fetchNotifications.execute(null)
            .andThen(loadNotifications.execute(null))
            .observeOn(uiScheduler)
            .doOnSuccess { view.hideProgress() }
            .subscribe({
                notificationsBase.saveResponse(it).subscribe()
                view.onLoaded(it)
            }, ::processError)
    }

    fun open(notification: Notification) {
        view.onRead(notification)
    }

    fun onPrivateMessageClick() {
        subscriptions += checkIsMessengerInstalled.execute(null)
            .observeOn(uiScheduler)
            .subscribe({
                // The flag is true when the messenger is installed; false falls back to the in-app
                // messenger tab.
                if (it) {
                    openMessenger()
                } else {
                    view.gotoMessengerTab()
                }
            }, { Timber.e(it) })
    }

    private fun openMessenger() {
        subscriptions += getMessengerPackage.execute(null)
            .subscribe({
                view.openMessenger(it)
            }, { Timber.e(it) })
    }

    interface View {
        fun showProgress()
        fun hideProgress()
        fun onLoaded(notifications: List<Notification>)
        fun prefetch(urls: List<String?>)
        fun onRead(notification: Notification)
        fun showError(message: String?)
        fun openMessenger(packageName: String)
        fun gotoMessengerTab()
    }
}

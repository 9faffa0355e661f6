/*
 * Connects a push-message handler (the View) to domain use cases. It loads push settings and the
 * offline user together. It decides from a group's notification state whether to build a
 * notification or only refresh notifications. It also increments a stored messenger push counter.
 * Every method except increaseSavedMessengerPushes blocks the calling thread on its Rx source, and
 * every method except isUserLoggedIn logs failures with Timber instead of rethrowing.
 */
package ru.brivavia.firebase

import com.google.firebase.messaging.RemoteMessage

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.RxSchedulers
import ru.brivavia.domain.auth.CheckUserLoggedIn
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.group.notifications.GetGroupNotificationState
import ru.brivavia.domain.messenger.GetSavedMessengerPushes
import ru.brivavia.domain.messenger.SaveMessengerPushes
import ru.brivavia.domain.messenger.SavedPushes
import ru.brivavia.domain.notifications.FetchNotifications
import ru.brivavia.domain.settings.push.AllSettings
import ru.brivavia.domain.settings.push.GetAllSettingsUseCase
import ru.brivavia.domain.users.User
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class NotificationPresenter(
    private val view: View,
    private val isLoggedIn: CheckUserLoggedIn,
    private val getAllSettingsUseCase: GetAllSettingsUseCase,
    private val getMyOfflineUser: GetMyOfflineUser,
    private val fetchNotifications: FetchNotifications,
    private val getGroupNotificationState: GetGroupNotificationState,
    private val getSavedMessengerPushes: GetSavedMessengerPushes,
    private val saveMessengerPushes: SaveMessengerPushes,
    private val rxSchedulers: RxSchedulers,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {
    override fun start() {}

    /**
     * Blocks until the login check emits. Unlike the other methods here, an error from the use
     * case is not caught, so it reaches the caller.
     */
    fun isUserLoggedIn(): Boolean {
        return isLoggedIn.execute(null)
                .blockingGet()
    }

    fun loadNotificationData(remoteMessage: RemoteMessage?) {
        try {
            // Zip subscribes to both use cases and blocks until both emit, and the pair is
            // destructured so both values reach the View in one callback. If either source fails,
            // blockingGet throws, the error is logged and onDataLoaded is not called.
            val (settings, user) = Single.zip(getAllSettingsUseCase.execute(null),
                    getMyOfflineUser.execute(null),
                    BiFunction<AllSettings, User, Pair<AllSettings, User>> { allSettings, myUser ->
                        Pair(allSettings, myUser)
                    }
            ).blockingGet()
            // remoteMessage is forwarded unchanged, so the View receives null whenever the caller
            // passed null.
            view.onDataLoaded(settings, user, remoteMessage)
        } catch (error: Exception) {
            Timber.e(error)
        }
    }

    fun fetchNotifications() {
        try {
            // Blocks until the refresh completes; a failure is only visible in the log.
            fetchNotifications.execute(null).blockingAwait()
        } catch (error: Exception) {
            Timber.e(error)
        }
    }

    fun checkGroupId(groupId: Long, data: Map<String, String>, settings: AllSettings) {
        try {
            // When the group is disabled, no notification is built and the presenter's own
            // fetchNotifications() runs instead. An error while reading the group state skips both
            // branches.
            val isNotificationForGroupEnabled = getGroupNotificationState.execute(groupId).blockingGet()
            if (isNotificationForGroupEnabled) {
                view.prepareNotification(data, settings)
            } else {
                fetchNotifications()
            }
        } catch (error: Exception) {
            Timber.e(error)
        }

    }

    fun increaseSavedMessengerPushes() {
        // Read-modify-write of the push counter: a stored count of 3 is saved as 4. The work runs
        // asynchronously, and an error from either the read or the save is only logged.
        getSavedMessengerPushes.execute(null)
                .observeOn(rxSchedulers.io)
                .subscribeOn(uiScheduler)
                .flatMapCompletable { pushes ->
                    saveMessengerPushes.execute(SaveMessengerPushes.Params(SavedPushes(pushes.count + 1)))
                }
                .subscribe({}, { error ->
                    Timber.e(error)
                })
    }

    /**
     * onDataLoaded is reached only from loadNotificationData, and prepareNotification only from
     * checkGroupId when the group's notifications are enabled.
     */
    interface View {
        fun onDataLoaded(settings: AllSettings, myUser: User, remoteMessage: RemoteMessage?)
        fun prepareNotification(data: Map<String, String>, settings: AllSettings)
    }
}

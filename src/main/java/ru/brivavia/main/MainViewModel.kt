package ru.brivavia.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import ru.brivavia.base.extensions.Event
import ru.brivavia.base.extensions.postEvent
import ru.brivavia.chat.network.ConnectionService
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.feed.SaveLastChosenFeed
import ru.brivavia.domain.messenger.CheckIsMessengerInstalled
import ru.brivavia.domain.messenger.GetMessengerPackage
import ru.brivavia.domain.messenger.GetSavedMessengerPushes
import ru.brivavia.domain.messenger.GetUnreadMessages
import ru.brivavia.domain.messenger.ObserveUnreadMessengerNotificationsCount
import ru.brivavia.domain.messenger.SaveMessengerPushes
import ru.brivavia.domain.messenger.SavedPushes
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.network.requests.MessageReadEvent
import ru.brivavia.domain.notifications.FetchNotifications
import ru.brivavia.domain.notifications.GetUnreadNotificationsCount
import ru.brivavia.domain.notifications.ObserveUnreadNotificationsCount
import ru.brivavia.domain.notifications.ReadAllNotification
import ru.brivavia.domain.users.User
import ru.brivavia.main.popups.GooglePlayController
import ru.brivavia.utils.RxBus
import timber.log.Timber

/**
 * The main screen: the signed-in user and the unread counters of the notifications and messenger
 * tabs. Without an API URL the messenger tab stands for the external messenger app and counts its
 * pushes; otherwise it holds the built-in chats and counts the chats with unread messages.
 */
class MainViewModel @Inject constructor(
    private val getUnreadNotificationsCount: GetUnreadNotificationsCount,
    private val observeUnreadNotificationsCount: ObserveUnreadNotificationsCount,
    private val readAllNotification: ReadAllNotification,
    private val fetchNotifications: FetchNotifications,
    private val checkIsMessengerInstalled: CheckIsMessengerInstalled,
    private val getSavedMessengerPushes: GetSavedMessengerPushes,
    private val getMessengerPackage: GetMessengerPackage,
    private val saveMessengerPushes: SaveMessengerPushes,
    private val observeUnreadMessengerNotificationsCount: ObserveUnreadMessengerNotificationsCount,
    private val saveLastChosenFeed: SaveLastChosenFeed,
    val googlePlayController: GooglePlayController,
    networkSettings: NetworkSettings,
    private val getUnreadMessages: GetUnreadMessages,
    private val localDataSource: LocalDataSource,
    private val connectionService: ConnectionService,
    private val globalBus: RxBus<Any>,
    application: Application
) : BaseViewModel(application) {

    val myUser = MutableLiveData<User>()
    val notificationsCount = MutableLiveData<Int>()
    val messengerCount = MutableLiveData<Int>()
    val openMessenger = MutableLiveData<Event<String>>()

    private val hasChats = networkSettings.apiUrl != null
    private val unreadChats = mutableSetOf<Long>()

    init {
        subscriptions += localDataSource.myUser()
            .subscribe({ myUser.postValue(it) }, { Timber.e(it) })
        subscriptions += fetchNotifications.execute(null)
            .andThen(getUnreadNotificationsCount.execute(null))
            .subscribe({ notificationsCount.postValue(it) }, { Timber.e(it) })
        subscriptions += observeUnreadNotificationsCount.execute(null)
            .subscribe({ notificationsCount.postValue(it) }, { Timber.e(it) })
        if (hasChats) observeUnreadChats() else observeMessengerPushes()
    }

    private fun observeMessengerPushes() {
        subscriptions += getSavedMessengerPushes.execute(null)
            .subscribe({ messengerCount.postValue(it.count) }, { Timber.e(it) })
        subscriptions += observeUnreadMessengerNotificationsCount.execute(null)
            .subscribe({ messengerCount.postValue(it) }, { Timber.e(it) })
    }

    /**
     * A chat counts from a message of someone else until this user reads it (here or in another
     * session).
     */
    private fun observeUnreadChats() {
        connectionService.tryToConnect()
        val myUserId = localDataSource.myUserId()
        subscriptions += getUnreadMessages.execute(null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateUnreadChats { unreadChats += it } }, { Timber.e(it) })
        subscriptions += globalBus.observeEvents(MessageModel::class.java)
            .filter { it.authorId != myUserId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateUnreadChats { unreadChats += it.chatId } }, { Timber.e(it) })
        subscriptions += globalBus.observeEvents(MessageReadEvent::class.java)
            .filter { it.userId == myUserId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateUnreadChats { unreadChats -= it.chainId } }, { Timber.e(it) })
    }

    private fun updateUnreadChats(change: () -> Unit) {
        change()
        messengerCount.value = unreadChats.size
    }

    /**
     * Opening the notifications marks them all as read; the counter follows the fetch after it.
     */
    fun onNotificationsTabSelected() {
        subscriptions += readAllNotification.execute(null)
            .andThen(fetchNotifications.execute(null))
            .andThen(getUnreadNotificationsCount.execute(null))
            .subscribe({ notificationsCount.postValue(it) }, { Timber.e(it) })
    }

    /**
     * The tab of the external messenger opens the messenger once it is installed, and its pushes
     * count as read.
     */
    fun onMessengerTabSelected() {
        if (hasChats) return
        subscriptions += checkIsMessengerInstalled.execute(null)
            .filter { it }
            .flatMapSingleElement { getMessengerPackage.execute(null) }
            .flatMapSingleElement { packageName ->
                saveMessengerPushes.execute(SaveMessengerPushes.Params(SavedPushes(0)))
                    .toSingleDefault(packageName)
            }
            .subscribe({ postEvent(openMessenger, it) }, { Timber.e(it) })
    }

    override fun onCleared() {
        if (hasChats) connectionService.disconnect()
        super.onCleared()
    }
}

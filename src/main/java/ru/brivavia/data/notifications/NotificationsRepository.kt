/*
 * Keeps the latest notifications in memory and bridges them to the notifications service, device
 * token registration and push settings. fetch loads a page from the server and hands it to save,
 * which replaces the in-memory list and may push a new unread count to every subscriber of
 * observeUnreadCount. load and getUnreadCount only read that list, so they see nothing until a
 * fetch has succeeded, and clear empties it. Device unregistration blocks on the Firebase instance
 * id task before calling the server. The registered flag lives in SharedPreferences under
 * IS_DEVICE_REGISTERED.
 */
package ru.brivavia.data.notifications

import android.content.SharedPreferences
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import ru.brivavia.data.network.DateTimeParser
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.NotificationsService
import ru.brivavia.domain.Image
import ru.brivavia.domain.network.response.notifications.NotificationListResponse
import ru.brivavia.domain.notifications.Notification
import ru.brivavia.domain.notifications.NotificationsDataSource
import timber.log.Timber

class NotificationsRepository @Inject constructor(
        private val prefs: SharedPreferences
) : NotificationsDataSource {

    private val notificationService: NotificationsService = RestApi.createService(NotificationsService::class.java)
    /**
     * Replaced as a whole by save and clear and never changed in place; read does not touch it.
     */
    private var notifications: List<Notification> = emptyList()
    /**
     * The copy-on-write list lets save iterate over the listeners while subscribers are added or
     * removed on other threads.
     */
    private val countListeners = CopyOnWriteArrayList<((Int) -> Unit)>()
    private val dateParser = DateTimeParser()

    /**
     * The list is read when the Single is subscribed, not when load is called.
     */
    override fun load(): Single<List<Notification>> = Single.fromCallable { notifications }

    /**
     * Completable.fromSingle drops the response, so the only effect callers get is the update done
     * in save. Errors are logged and still passed downstream.
     */
    override fun fetch(): Completable =
            Completable.fromSingle(
                    RestApi
                            .prepareRequest(notificationService.getLast(DEFAULT_COUNT))
                            .doOnSuccess { save(it) }
                            .doOnError(Timber::e)
                            .subscribeOn(Schedulers.io())
            )

    private fun save(notifications: NotificationListResponse) {
        // Taken before the list is replaced, so that it holds the old local count.
        val unreadCount = getUnreadCount()
        this.notifications = notifications.notifications.map {
            Notification(
                    it.id,
                    dateParser.toLocalDate(it.last_modified_at),
                    it.is_read,
                    it.body_html,
                    it.web_url,
                    Image(it.url_photo, it.url_photo_x2, null),
                    it.type,
                    it.goto_id
            )
        }

        // Compares the server's total with the old local count, but listeners get the new local
        // count. For example, with 3 unread before, a server total of 5 and 4 unread in the new
        // list, listeners get 4. If the server total equals 3, nobody is told, even when the new
        // list holds a different number of unread items.
        if (notifications.total_unread_count != unreadCount) {
            countListeners.forEach {
                it(getUnreadCount())
            }
        }
    }

    /**
     * Only the ids are sent, and the cached items keep their isRead flag, so getUnreadCount does
     * not change until the next fetch or clear.
     */
    override fun read(vararg notifications: Notification): Completable =
            Completable.fromSingle(
                    RestApi
                            .prepareRequest(this.notificationService.markAsRead(notifications.map { it.id }))
                            .subscribeOn(Schedulers.io())
            )

    /**
     * Listeners are not told, and the true value is ignored.
     */
    override fun clear(): Completable = Completable.fromCallable {
        notifications = emptyList()
        true
    }

    override fun registerDevice(token: String): Completable = Completable.fromSingle(
            RestApi
                    .prepareRequest(this.notificationService.registerToken(token))
                    .subscribeOn(Schedulers.io())
    )

    /**
     * subscribeOn(io) also covers the callable and Tasks.await, so the blocking wait stays off the
     * caller's thread. An await failure is only logged, and the isSuccessful check below then
     * decides the result.
     */
    override fun unregisterDevice(): Completable = Single
            .fromCallable { FirebaseInstanceId.getInstance().instanceId }
            .doOnSuccess { task -> try { Tasks.await(task) } catch (e: Exception) { Timber.e(e) } }
            .flatMapCompletable {
                // A failed task or missing result completes with no server call.
                if (!it.isSuccessful || it.result == null) {
                    Completable.complete()
                } else {
                    it.result?.let { result ->
                        Completable.fromSingle(
                                RestApi
                                        .prepareRequest(this.notificationService.unregisterToken(result.token))
                        ).onErrorResumeNext {
                            Completable.fromAction {
                                FirebaseInstanceId.getInstance().deleteInstanceId()
                            }
                        }
                    }
                }
            }
            .subscribeOn(Schedulers.io())

    /**
     * Each subscriber adds its own listener, and disposing it removes that listener. Nothing is
     * emitted on subscribe, only when save finds a changed count.
     */
    override fun observeUnreadCount(): Observable<Int> = Observable.create<Int> {
        val listener: (Int) -> Unit = { count -> it.onNext(count) }
        countListeners.add(listener)
        it.setCancellable { countListeners.remove(listener) }
    }

    /**
     * Counts unread items in the cached list, not the server's total_unread_count.
     */
    override fun getUnreadCount(): Int = notifications.filter { !it.isRead }.size

    override fun isDeviceRegistered() : Single<Boolean> = Single.fromCallable {
        // Returns false when the flag was never written.
        prefs.getBoolean(IS_DEVICE_REGISTERED, false)
    }

    override fun setDeviceRegisteredStatus(isRegistered: Boolean): Completable = Completable.fromCallable {
        // commit writes synchronously on the subscribing thread, and its result is ignored.
        prefs.edit().putBoolean(IS_DEVICE_REGISTERED, isRegistered).commit()
    }

    override fun getPushSettings() = RestApi
            .prepareRequest(this.notificationService.getPushNotificationsSettings())
            .subscribeOn(Schedulers.io())
            .map {
                // Only the settings part of the response reaches the caller.
                it.settings
            }

    /**
     * The ten flags are passed to the service in the same order, and the response is dropped.
     */
    override fun setPushSettings(postReply: Boolean?,
                                 commentedPost: Boolean?,
                                 commentLike: Boolean?,
                                 postLike: Boolean?,
                                 commentHelpful: Boolean?,
                                 commentMentioned: Boolean?,
                                 postMentioned: Boolean?,
                                 addToGroup: Boolean?,
                                 inviteToGroup: Boolean?,
                                 newFollower: Boolean?): Completable = Completable.fromSingle(RestApi
            .prepareRequest(this.notificationService.setPushNotificationsSettings(postReply, commentedPost,
                    commentLike, postLike, commentHelpful, commentMentioned, postMentioned, addToGroup,
                    inviteToGroup, newFollower)))
            .subscribeOn(Schedulers.io())

    companion object {
        // The number of latest notifications that fetch requests.
        @Deprecated("") private const val  DEFAULT_COUNT = 20
        // The SharedPreferences key for the device registration flag.
        @Deprecated("") private const val IS_DEVICE_REGISTERED = "IS_DEVICE_REGISTERED"
    }
}

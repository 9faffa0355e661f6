/*
 * A Firebase messaging service that turns incoming push messages into system notifications and
 * passes refreshed device tokens on for registration. onCreate creates the notification channel
 * and builds both presenters; both are lateinit, so every later callback depends on onCreate
 * having run first. onMessageReceived hands messages for a logged-in user to
 * NotificationPresenter. onDataLoaded and prepareNotification are the View callbacks this service
 * implements for that presenter. Those callbacks filter by push setting, recipient, group and
 * visibility, then build and post the notification through sendNotification and trigger a
 * notification fetch. onDestroy stops both presenters.
 */
package ru.brivavia.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.jetbrains.anko.notificationManager
import ru.cherkizovo.R
import ru.brivavia.base.extensions.DrawableUtils
import ru.brivavia.data.notifications.NotificationType
import ru.brivavia.domain.settings.push.AllSettings
import ru.brivavia.domain.users.User
import ru.brivavia.internal.di.Injection
import ru.brivavia.splash.SplashActivity
import timber.log.Timber

class CloudMessagingService : FirebaseMessagingService(), NotificationPresenter.View {

    /**
     * Reading either presenter before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationPresenter: NotificationPresenter
    private lateinit var cloudMessagingPresenter: CloudMessagingPresenter

    override fun onCreate() {
        super.onCreate()

        createNotificationsChannel()

        notificationPresenter = NotificationPresenter(
                view = this,
                isLoggedIn = Injection.provideCheckUserLoggedIn(applicationContext),
                getAllSettingsUseCase = Injection.provideGetAllSettingsUseCase(applicationContext),
                getMyOfflineUser = Injection.provideGetMyOfflineUser(applicationContext),
                fetchNotifications = Injection.provideFetchNotifications(applicationContext),
                getGroupNotificationState = Injection.provideCurBlockGroupNotificationStatus(applicationContext),
                getSavedMessengerPushes = Injection.provideGetSavedMessengerPushes(applicationContext),
                saveMessengerPushes = Injection.provideSaveMessengerPushes(applicationContext),
                rxSchedulers = Injection.rxSchedulers,
                uiScheduler = Injection.uiScheduler
        )

        cloudMessagingPresenter = CloudMessagingPresenter(
                isUserLoggedIn = Injection.provideCheckUserLoggedIn(applicationContext),
                registerDeviceForPushNotification = Injection.provideRegisterDeviceForPushNotification(applicationContext),
                isDeviceRegisteredForPushNotification = Injection.provideIsDeviceRegisteredForPushNotification(applicationContext),
                setDeviceRegisteredStatusForPushNotification = Injection.provideSetDeviceRegisteredStatusForPushNotification(applicationContext)
        )

        Timber.i("Loading CloudMessaging")

    }

    private fun createNotificationsChannel() {
        // Notification channels exist only from Android O (API 26); on older versions no channel
        // is created and the builder below is made without one. The same constant serves as both
        // the channel id and its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = NOTIFICATION_CHANNEL
            val channel = NotificationChannel(
                    /* channelId */ channelName,
                    /* channelName */ channelName,
                    /* importance */
                    NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Notifications channel."
            // VISIBILITY_PUBLIC lets the full notification content show on the lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Timber.i("Firebase deleted messages")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Timber.d("Refreshed token: $token")
        // Because a token is supplied, registerDevice skips the FirebaseInstanceId lookup and only
        // re-checks login before sending the token.
        cloudMessagingPresenter.registerDevice(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Timber.i("Received message")

        Timber.d("From: ${remoteMessage?.from} ${remoteMessage?.notification}")

        // Messages that arrive while the user is logged out are dropped, and no notification is
        // shown.
        if (notificationPresenter.isUserLoggedIn()) {
            notificationPresenter.loadNotificationData(remoteMessage)
        }
    }

    override fun onDataLoaded(settings: AllSettings, myUser: User, remoteMessage: RemoteMessage?) {
        Timber.d("isPushEnabled = ${settings.isPushEnabled}")

        // When push is disabled in settings, the whole message is ignored, including the counter
        // and group handling below.
        if (settings.isPushEnabled) {
            val data = remoteMessage?.data
            Timber.i("Data: $data")
            // With no data map, a notification is shown only if the message carries a notification
            // payload, and it is posted with null text and null data.
            if (data == null) {
                if (remoteMessage?.notification != null) {
                    sendNotificationWithFetch(data, settings)
                }
                return
            }
            // recipient_id must parse as a Long, or toLong throws. Example: recipient_id "42"
            // while myUser.id is 7 returns here and shows nothing.
            if (data.containsKey(EXTRA_RECIPIENT_ID) && myUser.id != data.getValue(EXTRA_RECIPIENT_ID).toLong()) {
                return  // если пуш не мне, ничего не показываем
            }
            if (data.containsKey(EXTRA_TYPE)) {
                val type = data.getValue(EXTRA_TYPE)
                // The saved messenger push counter is raised before the group and visibility
                // checks, so the call happens even when those checks later suppress the
                // notification.
                if (NotificationType.fromString(type) === NotificationType.GOTO_PRIVATEMESSAGE) {
                    notificationPresenter.increaseSavedMessengerPushes()
                }
            }
            for ((key, value) in data) {
                Timber.d("data.key = $key" + "   data.value = " + value)
            }

            // group_id must also be numeric. With a group id, the decision to show is left to the
            // presenter's checkGroupId; without one, the message goes straight to
            // prepareNotification.
            if (data.containsKey(EXTRA_GROUP_ID)) {
                val groupId = data.getValue(EXTRA_GROUP_ID).toLong()
                notificationPresenter.checkGroupId(groupId, data, settings)
            } else {
                prepareNotification(data, settings)
            }
        }
    }

    override fun prepareNotification(data: Map<String, String>, settings: AllSettings) {
        // A missing "visible" entry gives null, which is not false, so the notification is shown.
        // The values "false", "no" or "0" give false and suppress it. toBoolean is true only for
        // "true", ignoring case.
        if (data[EXTRA_IS_VISIBLE]?.toBoolean() != false) {
            sendNotificationWithFetch(data, settings)
        }
    }

    /**
     * The notification is posted first, and a fetch of notifications is triggered afterwards
     * whether or not the text is null.
     */
    private fun sendNotificationWithFetch(data: Map<String, String>?, settings: AllSettings) {
        // The text is null when the data map is missing or has no "text" entry.
        sendNotification(data?.get(EXTRA_TEXT), data, settings)
        notificationPresenter.fetchNotifications()
    }

    private fun sendNotification(messageBody: String?, notificationData: Map<String, String>?, settings: AllSettings) {

        Timber.d("message: $messageBody,  settings: $settings")

        val intent = SplashActivity.createNotificationIntent(this, notificationData)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request codes taken from elapsedRealtime make each PendingIntent distinct, so
        // FLAG_ONE_SHOT intents of older notifications keep their own extras. toInt keeps only the
        // low 32 bits.
        val requestCode = SystemClock.elapsedRealtime().toInt()
        val pendingIntent = PendingIntent.getActivity(this,
                requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT)
        val notificationBuilder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
        } else {
            // Before Android O the builder is created without a channel id.
            notificationBuilder = NotificationCompat.Builder(this)
        }

        val bitmapIcon = DrawableUtils.bitmapFromVectorRes(R.mipmap.ic_launcher, this)

        notificationBuilder.setSmallIcon(R.drawable.ic_mail)
                .setLargeIcon(bitmapIcon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        // The enabled settings are OR-ed into one bit mask. Example: sound and vibration on gives
        // DEFAULT_SOUND | DEFAULT_VIBRATE = 3. When all three are off, setDefaults is not called.
        var defaults = 0
        if (settings.isSoundEnabled) {
            defaults = defaults or Notification.DEFAULT_SOUND
        }
        if (settings.isVibrationEnabled) {
            defaults = defaults or Notification.DEFAULT_VIBRATE
        }
        if (settings.isLEDEnabled) {
            defaults = defaults or Notification.DEFAULT_LIGHTS
        }
        if (defaults != 0) {
            notificationBuilder.setDefaults(defaults)
        }

        // The fallback id is in the range 0..9999. Example: a time ending in 123456 gives 3456. A
        // numeric notification_id overrides it, and a non-numeric one makes parseInt throw.
        // Posting again with an id already in use replaces that earlier notification.
        var notificationId = (System.currentTimeMillis() % 10000).toInt()
        if (notificationData != null && notificationData[NOTIFICATION_ID] != null) {
            notificationId = Integer.parseInt(notificationData[NOTIFICATION_ID])
        }
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    override fun onDestroy() {
        // Both presenters are stopped before super.onDestroy, while the service is still alive.
        notificationPresenter.stop()
        cloudMessagingPresenter.stop()
        super.onDestroy()
    }

    /**
     * Keys read from the push data map, plus the id of the single notification channel.
     */
    companion object {

        private const val EXTRA_TYPE = "type"
        private const val EXTRA_RECIPIENT_ID = "recipient_id"
        private const val EXTRA_GROUP_ID = "group_id"
        private const val EXTRA_TEXT = "text"
        private const val EXTRA_IS_VISIBLE = "visible"
        private const val NOTIFICATION_ID = "notification_id"
        private const val NOTIFICATION_CHANNEL = "ru.brivavia.firebase.default"
    }

}

/*
 * Posts, replaces and cancels chat notifications through NotificationManager. Both send methods
 * build the same notification: app name as title, message as expandable big text, accent color,
 * the given sound and auto-cancel. Each is posted under the chat id narrowed to Int, so a new
 * message for a chat replaces that chat's previous notification, and deleteNotifications removes
 * it by the same id. sendMessage fires the pending intent when the notification is tapped and
 * returns the id. sendMessageWithAction fires it from an action button instead.
 */
package ru.brivavia.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import ru.cherkizovo.R
import java.util.Date

object NotificationUtils {

    private const val NOTIFICATION_CHANNEL = "ru.brivavia.messenger.default"
    private const val NOTIFICATION_ID = "notification_id"

    private fun generateNotificationId(): Int = (Date().time % 10000).toInt()

    fun sendMessage(
        chatId: Long,
        message: String?,
        defaultSoundUri: Uri?,
        pendingIntent: PendingIntent?,
        icon: Int,
        context: Context
    ): Int {

        // chatId is narrowed to its low 32 bits; for example, chat 42 posts as id 42.
        val notificationId = chatId.toInt()
        // From Android 8 a notification must name a channel, and older versions use the deprecated
        // constructor without one.
        val builder = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            true -> NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            false -> NotificationCompat.Builder(context)
        }.also {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                it.priority = NotificationCompat.PRIORITY_HIGH
            it.setSmallIcon((icon))
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true).setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an id that is already shown replaces that notification.
        manager.notify(notificationId, builder.build())

        return notificationId
    }

    fun sendMessageWithAction(
        chatId: Long,
        message: String?,
        defaultSoundUri: Uri?,
        pendingIntent: PendingIntent?,
        icon: Int,
        context: Context,
        @DrawableRes actionIcon: Int,
        actionText: String?
    ) {
        val notificationId = chatId.toInt()
        val builder = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            true -> NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            false -> NotificationCompat.Builder(context)
        }.also {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                it.priority = NotificationCompat.PRIORITY_HIGH
            // The pending intent goes to the action button here, not to a tap on the notification
            // body.
            it.setSmallIcon((icon))
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true).setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultSoundUri)
                .addAction(actionIcon, actionText, pendingIntent)
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notificationId, builder.build())
    }

    fun deleteNotifications(context: Context, chainId: Long) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses the same Int narrowing as the send methods, so passing the chat id removes that
        // chat's notification.
        manager.cancel(chainId.toInt())
    }

    fun deleteAllNotifications(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app has posted.
        manager.cancelAll()
    }

}

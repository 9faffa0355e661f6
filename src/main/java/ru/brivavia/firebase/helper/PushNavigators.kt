/*
 * Opens the screen a push points to. TargetPushNavigator reads goto_id, asks createIntent for a
 * target and starts the main screen with the target above it. Subclasses override only
 * createIntent to choose the target, or processNotification to try another route first and fall
 * back to the base behaviour. An id that is missing or not a number leaves only the main screen.
 */
package ru.brivavia.firebase.helper

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.toast
import ru.cherkizovo.R
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.chat.chats.SingleChatActivity
import ru.brivavia.group.GroupActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.MainActivity
import ru.brivavia.publications.publication.PublicationActivity
import ru.brivavia.user.profile.UserProfileActivity

/**
 * Opens the screen of the push's "goto_id" above the main screen, so Back leads into the app;
 * without an id, only the main screen.
 */
open class TargetPushNavigator : AbstractPushNavigator() {

    /**
     * Returning null here makes the base class open only the main screen.
     */
    open fun createIntent(context: Context, id: Long): Intent? = null

    override fun processNotification(context: Context, notificationData: Map<String, String>) {
        // For example, a goto_id of "42" yields 42L and the subclass's intent; "abc" or no key
        // yields null.
        val target = notificationData[GOTO_ID]?.toLongOrNull()?.let { createIntent(context, it) }
        // startActivities puts MainActivity under the target in the back stack; listOfNotNull
        // drops a null target.
        context.startActivities(listOfNotNull(MainActivity.createIntent(context), target).toTypedArray())
    }

    companion object {
        private const val GOTO_ID = "goto_id"
    }
}

class GroupPushNavigator : TargetPushNavigator() {
    override fun createIntent(context: Context, id: Long) = GroupActivity.createIntent(context, id)
}

class FollowerPushNavigator : TargetPushNavigator() {
    override fun createIntent(context: Context, id: Long) = UserProfileActivity.createIntent(context, id)
}

class PublicationPushNavigator : TargetPushNavigator() {
    override fun createIntent(context: Context, id: Long) = PublicationActivity.createIntent(context, id)
}

/**
 * The messenger app when it is installed, else the chat inside this app.
 */
class PrivateMessagePushNavigator : TargetPushNavigator() {
    /**
     * The chat id goes under the literal extra key "extra.CHAT_ID", so SingleChatActivity must
     * read that same key.
     */
    override fun createIntent(context: Context, id: Long): Intent =
        Intent(context, SingleChatActivity::class.java).putExtra("extra.CHAT_ID", id)

    override fun processNotification(context: Context, notificationData: Map<String, String>) {
        // blockingGet waits on the calling thread until the messenger package is known.
        val messengerPackage = Injection.provideGetMessengerPackage(context).execute(null).blockingGet()
        // When openApp returns false, the base class opens the chat inside this app above the main
        // screen.
        if (!ContextUtils.openApp(context, messengerPackage)) {
            super.processNotification(context, notificationData)
        }
    }
}

/**
 * The push's "url" in the browser.
 */
class ExternalUrlPushNavigator : TargetPushNavigator() {
    override fun processNotification(context: Context, notificationData: Map<String, String>) {
        val url = notificationData["url"]
        // This class keeps the null createIntent, so without a url the push opens only the main
        // screen.
        if (url == null) {
            super.processNotification(context, notificationData)
        } else if (!ContextUtils.showBrowserLink(context, url)) {
            // When no app can show the link, only a toast appears and no screen is opened.
            context.toast(R.string.notifications_browser_not_exist)
        }
    }
}

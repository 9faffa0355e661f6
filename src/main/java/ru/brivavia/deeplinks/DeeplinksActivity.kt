/*
 * Opens the screen that the view model chooses for a link, then closes itself. On first creation
 * the intent's URI goes to openThingByUrl, and the activity finishes at once if there is none. The
 * view model answers through Event LiveData fields. Each is observed here, and its content acts
 * only when getContentIfNotHandled returns it. Almost every answer starts one activity and then
 * finishes this one.
 */
package ru.brivavia.deeplinks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.amplitude.api.Amplitude
import org.jetbrains.anko.toast
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.Event
import ru.brivavia.chat.chats.SingleChatActivity
import ru.brivavia.debug.auth.DebugAuthActivity
import ru.brivavia.debug.logs.DebugActivity
import ru.brivavia.fullscreenimage.FullScreenActivity
import ru.brivavia.group.GroupActivity
import ru.brivavia.group.docs.wiki.WikiActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.by_label.PublicationsListByLabelActivity
import ru.brivavia.publications.media.MediaPlayerActivity
import ru.brivavia.publications.publication.PublicationActivity
import ru.brivavia.references.ReferencesActivity
import ru.brivavia.splash.SplashActivity
import ru.brivavia.user.profile.UserProfileActivity

/**
 * Opens the screen a link of the network points to (see [DeeplinksViewModel]) and closes itself.
 */
class DeeplinksActivity : BaseActivity() {

    /**
     * The factory is written by hand. The same NetworkSettings instance goes into both constructor
     * positions that take it, and the unchecked cast to T is why the warning is suppressed.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val settings = Injection.provideNetworkSettings(applicationContext)
                return DeeplinksViewModel_Factory.newInstance(applicationContext, settings,
                    Injection.provideDownloadFile(applicationContext), Injection.provideAliasNetworkGateway(),
                    Injection.provideDeeplinkDataSource(), settings, application) as T
            }
        }).get(DeeplinksViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deeplinks)
        // This is logged on every onCreate, so a recreated activity logs it again.
        Amplitude.getInstance().logEvent("Opened Deeplink")

        with(viewModel) {
            goToDebugLogin.onEvent { open(DebugAuthActivity.createIntent(this@DeeplinksActivity)) }
            goToLogs.onEvent { open(DebugActivity.createIntent(this@DeeplinksActivity)) }
            goToForm.onEvent { open(ReferencesActivity.createFormIntent(this@DeeplinksActivity, it)) }
            goToNote.onEvent { open(WikiActivity.createIntent(this@DeeplinksActivity, it, getString(R.string.deeplinks_note))) }
            goToPublication.onEvent { open(PublicationActivity.createIntent(this@DeeplinksActivity, it)) }
            goToGroup.onEvent { open(GroupActivity.createIntent(this@DeeplinksActivity, it)) }
            goToUser.onEvent { open(UserProfileActivity.createIntent(this@DeeplinksActivity, it)) }
            goToChat.onEvent {
                // The chat id is set by hand under this extra key, not through a factory method.
                open(Intent(this@DeeplinksActivity, SingleChatActivity::class.java).putExtra("extra.CHAT_ID", it))
            }
            goToSplash.onEvent { open(SplashActivity.createIntent(this@DeeplinksActivity)) }
            killMe.onEvent { finish() }
            // Only a toast: this screen stays open until another event opens something or finishes
            // it.
            showDownloadingMessage.onEvent { toast(R.string.deeplinks_downloading) }
            openMedia.onEvent {
                // The token is read when the event arrives and may be null.
                open(MediaPlayerActivity.showExternalButByUrl(this@DeeplinksActivity, Uri.parse(it), settings.authToken))
            }
            // PublicationsListByLabelActivity reads the label from the path of a VIEW intent.
            goToTag.onEvent {
                // Decoding before encoding keeps an already-encoded label from being encoded
                // twice: "a%20b" and "a b" both become "/a%20b".
                open(Intent(Intent.ACTION_VIEW, Uri.parse("/" + Uri.encode(Uri.decode(it))), this@DeeplinksActivity,
                    PublicationsListByLabelActivity::class.java))
            }
            openImage.onEvent { open(FullScreenActivity.createIntent(this@DeeplinksActivity, it)) }
        }

        // After recreation the ViewModel survives, so the link is not resolved a second time.
        if (savedInstanceState == null) {
            intent.data?.let { viewModel.openThingByUrl(it.toString()) } ?: finish()
        }
    }

    private fun <T> MutableLiveData<Event<T>>.onEvent(action: (T) -> Unit) =
        observe(this@DeeplinksActivity) { event -> event.getContentIfNotHandled()?.let(action) }

    /**
     * Finishing right after starting keeps this screen out of the back stack.
     */
    private fun open(intent: Intent) {
        startActivity(intent)
        finish()
    }

    companion object {
        fun createIntent(context: Context, uri: Uri): Intent =
            Intent(context, DeeplinksActivity::class.java).setData(uri)
    }
}

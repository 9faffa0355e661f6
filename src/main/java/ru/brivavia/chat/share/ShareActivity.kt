/*
 * Receives Android share intents and passes the shared content to a SharePresenter. It then opens
 * a chat with that content. onCreate reads text, a single image or video, or several images or
 * videos from the intent into the presenter, and only then calls start. When the presenter calls
 * openSelection, the chat picker is launched. A successful pick builds a SingleChatActivity intent
 * from the presenter's stored content and closes this screen.
 */
package ru.brivavia.chat.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.amplitude.api.Amplitude

import java.io.Serializable

import ru.brivavia.base.BaseActivity
import ru.brivavia.chat.chats.SingleChatActivity
import ru.brivavia.chat.chats.single.selection.ChatSelectionActivity
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.internal.di.Injection

import ru.cherkizovo.R

import timber.log.Timber

class ShareActivity : BaseActivity(), SharePresenter.View {
    private lateinit var presenter: SharePresenter

    /**
     * Registered in a property initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires. A cancelled result or one without data does
     * nothing, and this screen stays open.
     */
    private val requestSelectChats: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) result.data?.let { data ->
                val list = ChatSelectionActivity.unpackSelectedChats(data)
                val model = ChatSelectionActivity.unpackChatForOpen(data)
                // Both unpack calls must return non-null. If either returns null, no chat is
                // opened and the activity is not finished.
                if (list != null && model != null) {
                    startActivity(openChatForSending(this, list, model))
                    // Finishing removes the share screen from the back stack once the chat has
                    // been launched.
                    finish()
                }
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)


        Amplitude.getInstance().logEvent("Opened ShareActivity")
        presenter = SharePresenter(
            this,
            Injection.uiScheduler,
        )

        // The text type must equal text/plain exactly, while image and video types are matched by
        // prefix: "image/png" starts with "image/" and goes to handleSendImage. Any other action
        // or type leaves the presenter with no content, but start still runs.
        if (intent?.action == Intent.ACTION_SEND) {
            when {
                TEXT_PREFIX == intent.type -> handleSendText(intent)

                intent.type?.startsWith(IMAGE_PREFIX) == true -> handleSendImage(intent)

                intent.type?.startsWith(VIDEO_PREFIX) == true -> handleSendVideo(intent)
            }
        } else if (intent?.action == Intent.ACTION_SEND_MULTIPLE && intent.type?.startsWith(
                IMAGE_PREFIX
            ) == true
        ) {
            handleSendMultipleImages(intent)
        } else if (intent?.action == Intent.ACTION_SEND_MULTIPLE && intent.type?.startsWith(
                VIDEO_PREFIX
            ) == true
        ) {

            handleSendMultipleVideos(intent)
        }

        // Runs after the handlers above, so the presenter already holds whatever content the
        // intent carried.
        presenter.start()
    }

    private fun handleSendText(intent: Intent) {
        // hasExtra only checks that the key exists. getStringExtra can still return null if the
        // value is not a String, and that null is passed on.
        if(intent.hasExtra(Intent.EXTRA_TEXT)) presenter.setTextPlainContent(intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    private fun handleSendImage(intent: Intent) {
        val content = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
        // A share without an EXTRA_STREAM Parcelable is ignored, and the presenter keeps no image.
        content?.let { presenter.setImageContent(content) }
    }

    private fun handleSendVideo(intent: Intent) {
        val content = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
        content?.let { presenter.setVideoContent(content) }
    }

    private fun handleSendMultipleImages(intent: Intent) {
        val content = intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)

        content?.let { presenter.setMultipleImageContent(content) }
    }

    private fun handleSendMultipleVideos(intent: Intent) {
        val content = intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)

        content?.let {
            Timber.i("Got content: $content")
            presenter.setMultipleVideoContent(content)
        }
    }

    override fun openSelection() {
        val intent: Intent = ChatSelectionActivity.getIntent(this, true)
        requestSelectChats.launch(intent)

    }

    /**
     * Called only from the selection result callback. By then the presenter's content fields have
     * been set in onCreate, so the extras reflect what was shared.
     */
    private fun openChatForSending(
        context: Context,
        selectedChats: ArrayList<ChatModel>,
        chatForOpen: ChatModel
    ): Intent {
        // The cast to Serializable? selects the Serializable overload of putExtra. Chats travel as
        // their toString() text. IS_FORWARDING_MESSAGE is true only when image, multiple-image,
        // text, video and multiple-video content are all null.
        val i = Intent(context, SingleChatActivity::class.java)
            .putExtra("extra.SHARING_STRING", presenter.textPlainContent)
            .putExtra("extra.SHARING_VIDEO", presenter.videoContent)
            .putExtra("extra.SHARING_IMAGE", presenter.imageContent)
            .putExtra("extra.SHARING_MULTIPLE_IMAGES", presenter.multipleImageContent as Serializable?)
            .putExtra("extra.SHARING_MULTIPLE_VIDEOS", presenter.multipleVideoContent as Serializable?)
            .putExtra("extra.FORWARD_CHAT_FOR_OPEN", chatForOpen.toString())
            .putExtra("extra.FORWARD_CHATS", selectedChats.toString())
            .putExtra(
                "extra.IS_FORWARDING_MESSAGE",
                presenter.imageContent == null
                        && presenter.multipleImageContent == null
                        && presenter.textPlainContent == null
                        && presenter.videoContent == null
                        && presenter.multipleVideoContent == null
            )
        return i
    }

    companion object {
        /**
         * Compared with == in onCreate, so a type carrying parameters, such as "text/plain;
         * charset=utf-8", is not treated as text.
         */
        const val TEXT_PREFIX = "text/plain"
        const val IMAGE_PREFIX = "image/"
        const val VIDEO_PREFIX = "video/"

        /**
         * Carries no action, so onCreate stores no content and only starts the presenter.
         */
        fun createIntent(context: Context): Intent = Intent(context, ShareActivity::class.java)
        /**
         * Produces an ACTION_SEND text/plain intent that onCreate routes to handleSendText.
         */
        fun createTextIntent(context: Context, text: String) = Intent(context, ShareActivity::class.java).apply {
            type = TEXT_PREFIX
            putExtra(Intent.EXTRA_TEXT, text)
            action = Intent.ACTION_SEND
        }
    }


}

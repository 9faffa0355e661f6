package ru.brivavia.chat.chats

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_single_chat.*

import org.jetbrains.anko.toast

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.chat.chats.files.AttachedFilesAdapter
import ru.brivavia.chat.chats.info.ChatInfoActivity
import ru.brivavia.chat.chats.single.delegates.MessagesAdapter
import ru.brivavia.chat.chats.single.delegates.StickerDelegate
import ru.brivavia.chat.chats.single.selection.ChatSelectionActivity
import ru.brivavia.chat.extensions.chatViewModel
import ru.brivavia.chat.extensions.displayTitle
import ru.brivavia.chat.extensions.getText
import ru.brivavia.chat.extensions.otherUser
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.data.files.FilesNetworkRepositoryImpl
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.message.Button
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.fullscreenimage.FullScreenActivity
import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.AttachmentRouter
import ru.brivavia.user.profile.UserProfileActivity

/**
 * A conversation: messages with their files, stickers and bot buttons; writing, answering, editing,
 * forwarding and deleting messages. Content shared from other apps (the "extra.SHARING_*" extras)
 * is sent to the chats of "extra.FORWARD_CHATS" on start.
 */
class SingleChatActivity : BaseActivity(), LoadState, MessagesAdapter.Callback, AttachedFilesAdapter.Callback {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    override val mainView: View get() = rvMessages

    private lateinit var viewModel: SingleChatViewModel
    private lateinit var adapter: MessagesAdapter
    private val filesAdapter by lazy { AttachedFilesAdapter(this, this) }
    private val stickersAdapter = DelegationAdapter()
    private val attachmentRouter = AttachmentRouter { _, attachment -> downloadFileWithPermissionCheck(attachment) }
    private var forwarding: List<MessageModel> = emptyList()

    private val requestForward = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        val data = result.data ?: return@registerForActivityResult
        val chats = ChatSelectionActivity.unpackSelectedChats(data)
        val chatForOpen = ChatSelectionActivity.unpackChatForOpen(data)
        if (result.resultCode == Activity.RESULT_OK && chats != null && chatForOpen != null) {
            viewModel.forward(forwarding, chats, chatForOpen)
        }
    }

    private val requestSearch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) result.data?.let { viewModel.showFoundMessage(SearchChatActivity.unpackMessageId(it)) }
    }

    private val requestInfo = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == ChatInfoActivity.RESULT_CHAT_CLOSED) finish() else viewModel.reloadChat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_chat)
        Amplitude.getInstance().logEvent("Opened SingleChat")
        initCrossFadeAnimator()
        addLoadAndErrorViews(this, R.string.chat_no_messages)
        switchToLoad()
        viewModel = chatViewModel(intent.extras) {
            SingleChatViewModel_Factory.newInstance(
                Injection.provideChatUpdateManager(),
                Injection.provideMessageDataSource(),
                FilesNetworkRepositoryImpl(Injection.provideNetworkSettings(this), this),
                Injection.provideDownloadFile(this),
                Injection.provideConnectionService(this),
                Injection.provideLocalDataSource(this),
                Injection.provideNetworkSettings(this),
                Injection.providePhotoDataSource(this),
                Injection.provideVideoDataSource(this),
                Injection.provideFileDataSource(this),
                Injection.provideCompositeImageHelper(this),
                Injection.provideGlobalBus(),
                it,
                Gson(),
                application
            )
        }
        adapter = MessagesAdapter(this, this, viewModel.selfUserId)
        initViews()
        observeViewModel()
        if (savedInstanceState == null && intent.hasExtra(EXTRA_FORWARD_CHATS)) loadSharedContentWithPermissionCheck()
    }

    private fun initViews() {
        rvMessages.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        rvMessages.adapter = adapter
        rvMessages.addOnScrollListener(InfiniteScrollListener(rvMessages, adapter) { viewModel.loadMore() })
        rvAttachedFiles.layoutManager = LinearLayoutManager(this)
        rvAttachedFiles.adapter = filesAdapter
        stickersAdapter.delegatesManager.addDelegate(StickerDelegate(this) {
            Amplitude.getInstance().logEvent("SingleChat: sent sticker")
            rvStickers.visibility = View.GONE
            viewModel.sendSticker(it)
        })
        rvStickers.layoutManager = GridLayoutManager(this, STICKER_COLUMNS)
        rvStickers.adapter = stickersAdapter

        toolbar.setOnClickListener { openInfo() }
        ivSend.setOnClickListener {
            Amplitude.getInstance().logEvent("SingleChat: sent message")
            viewModel.send(etMessage.text.toString().trim())
        }
        ivAttach.setOnClickListener { view ->
            PopupMenu(this, view).apply {
                menu.add(0, R.string.chat_attach_photo, 0, R.string.chat_attach_photo)
                menu.add(0, R.string.chat_attach_video, 0, R.string.chat_attach_video)
                menu.add(0, R.string.chat_attach_file, 0, R.string.chat_attach_file)
                setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.string.chat_attach_photo -> openAttachPhotoWithPermissionCheck()
                        R.string.chat_attach_video -> openAttachVideoWithPermissionCheck()
                        else -> openFileChooserWithPermissionCheck()
                    }
                    true
                }
            }.show()
        }
        ivStickers.setOnClickListener {
            val show = rvStickers.visibility != View.VISIBLE
            rvStickers.visibility = if (show) View.VISIBLE else View.GONE
            if (show && stickersAdapter.isEmpty) viewModel.loadStickers()
        }
        ivReplyClose.setOnClickListener {
            if (viewModel.editing != null) etMessage.setText("")
            viewModel.replyTo = null
            viewModel.editing = null
            showReplyPanel()
        }
        etMessage.doAfterTextChanged { if (!it.isNullOrEmpty()) viewModel.onTyping() }
        showReplyPanel()
    }

    private fun observeViewModel() {
        viewModel.onChatLoaded.observe(this) { chat ->
            title = chat.displayTitle(viewModel.selfUserId)
            adapter.isOneToOneChat = chat.isOneToOne
            showSubtitle()
            invalidateOptionsMenu()
        }
        viewModel.onMessagesLoaded.observe(this) {
            adapter.replaceAll(it)
            if (it.isEmpty()) switchToEmpty(true) else switchToMain(true)
        }
        viewModel.onLoadError.observe(this) {
            tvErrorMessage.text = it
            switchToError(true)
        }
        viewModel.onError.observe(this) { event -> event.getContentIfNotHandled()?.let { toast(it) } }
        viewModel.onTyping.observe(this) { showSubtitle() }
        viewModel.onStickersLoaded.observe(this) { stickersAdapter.replaceAll(it) }
        viewModel.onFilesAttached.observe(this) { paths ->
            filesAdapter.replaceAll(paths.map { Uri.parse(it) })
            rvAttachedFiles.visibility = if (paths.isEmpty()) View.GONE else View.VISIBLE
        }
        viewModel.onMessageSent.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                etMessage.setText("")
                showReplyPanel()
            }
        }
        viewModel.onMessageFound.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                adapter.posForHighlight = it
                rvMessages.scrollToPosition(it)
            }
        }
        viewModel.onForwarded.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                if (it.id != viewModel.chatModel?.id) {
                    startActivity(createIntent(this, it))
                    finish()
                }
            }
        }
        viewModel.startActivityIntent.observe(this) { event -> event.getContentIfNotHandled()?.let { startActivity(it) } }
    }

    private fun showSubtitle() {
        val chat = viewModel.chatModel ?: return
        val other = chat.otherUser(viewModel.selfUserId)
        supportActionBar?.subtitle = when {
            viewModel.onTyping.value != null -> getString(R.string.chat_typing, viewModel.onTyping.value)
            other != null && OnlineUsersHolder.isOnline(other.id) -> getString(R.string.chat_online)
            !chat.isOneToOne -> getString(R.string.chat_participants_count, chat.users.size)
            else -> null
        }
    }

    private fun showReplyPanel() {
        val message = viewModel.editing ?: viewModel.replyTo
        llReplyPanel.visibility = if (message != null) View.VISIBLE else View.GONE
        tvReplyTitle.text = if (viewModel.editing != null) getString(R.string.chat_action_edit) else message?.authorFullName
        tvReplyText.text = message?.getText()
    }

    private fun openInfo() {
        val chat = viewModel.chatModel?.takeIf { it.id != 0L } ?: return
        requestInfo.launch(ChatInfoActivity.createIntent(this, chat))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (adapter.isActionMode) {
            menuInflater.inflate(R.menu.menu_message_actions, menu)
            prepareActions(menu, adapter.selected.toList())
        } else if ((viewModel.chatModel?.id ?: 0L) != 0L) {
            menuInflater.inflate(R.menu.menu_single_chat, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val chat = viewModel.chatModel
        return when {
            item.itemId == R.id.action_chat_search && chat != null -> {
                requestSearch.launch(SearchChatActivity.createIntent(this, chat))
                true
            }
            item.itemId == R.id.action_chat_info -> {
                openInfo()
                true
            }
            onMessageAction(item.itemId, adapter.selected.toList()) -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Answering, copying and editing take one message; only the user's own messages can be edited
     * or deleted.
     */
    private fun prepareActions(menu: Menu, messages: List<MessageModel>) {
        val single = messages.singleOrNull()
        val allOwn = messages.all { it.authorId == viewModel.selfUserId }
        menu.findItem(R.id.action_message_reply).isVisible = single != null
        menu.findItem(R.id.action_message_copy).isVisible = single?.message != null
        menu.findItem(R.id.action_message_edit).isVisible = single != null && allOwn && single.isTextMessage
        menu.findItem(R.id.action_message_delete).isVisible = allOwn
    }

    private fun onMessageAction(itemId: Int, messages: List<MessageModel>): Boolean {
        val message = messages.firstOrNull() ?: return false
        when (itemId) {
            R.id.action_message_reply -> {
                viewModel.editing = null
                viewModel.replyTo = message
                showReplyPanel()
            }
            R.id.action_message_copy -> {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText(null, message.getText()))
                toast(R.string.chat_copied)
            }
            R.id.action_message_edit -> {
                viewModel.replyTo = null
                viewModel.editing = message
                etMessage.setText(message.getText())
                etMessage.setSelection(etMessage.text.length)
                showReplyPanel()
            }
            R.id.action_message_forward -> {
                forwarding = messages
                requestForward.launch(ChatSelectionActivity.getIntent(this, false))
            }
            R.id.action_message_delete -> AlertDialog.Builder(this)
                .setMessage(R.string.chat_delete_messages_question)
                .setPositiveButton(R.string.chat_action_delete) { _, _ -> viewModel.deleteMessages(messages) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            else -> return false
        }
        Amplitude.getInstance().logEvent("SingleChat: message action")
        if (adapter.isActionMode) adapter.clearSelection()
        return true
    }

    override fun onBackPressed() {
        if (adapter.isActionMode) adapter.clearSelection() else super.onBackPressed()
    }

    override fun onMessageClick(view: View, message: MessageModel) {
        PopupMenu(this, view).apply {
            menuInflater.inflate(R.menu.menu_message_actions, menu)
            prepareActions(menu, listOf(message))
            setOnMenuItemClickListener { onMessageAction(it.itemId, listOf(message)) }
        }.show()
    }

    override fun onSelectionChanged(selected: List<MessageModel>) {
        invalidateOptionsMenu()
    }

    override fun onBotButtonClick(message: MessageModel, button: Button) {
        Amplitude.getInstance().logEvent("SingleChat: clicked on bot button")
        viewModel.onBotButtonClick(message, button)
    }

    override fun onMessageLinkClicked(link: String) {
        viewModel.onMessageLinkClicked(link)
    }

    override fun onProfileClick(viewId: Int, authorId: Long) {
        startActivity(UserProfileActivity.createIntent(this, authorId))
    }

    override fun onAttachedFileClick(attachment: Attachment) {
        attachmentRouter.process(this, attachment)
    }

    override fun onImageClick(attachment: List<Attachment>, position: Int) {
        val images = attachment.mapNotNull { it.image }.map { FullscreenData(it.urlLarge!!, it.urlSmall) }
        startActivity(FullScreenActivity.createIntent(this, images, position))
    }

    override fun onFileRemoved(path: String) {
        viewModel.filePaths.remove(path)
        if (viewModel.filePaths.isEmpty()) rvAttachedFiles.visibility = View.GONE
    }

    override fun reloadAction() {
        switchToLoad(true)
        viewModel.loadMessages()
    }

    /**
     * Sends the shared text and files to the chosen chats.
     */
    fun loadSharedContent() {
        val uris = listOfNotNull(intent.getParcelableExtra<Uri>(EXTRA_SHARING_IMAGE), intent.getParcelableExtra<Uri>(EXTRA_SHARING_VIDEO)) +
                listOf(EXTRA_SHARING_MULTIPLE_IMAGES, EXTRA_SHARING_MULTIPLE_VIDEOS)
                    .flatMap { (intent.getSerializableExtra(it) as? List<*>).orEmpty().filterIsInstance<Uri>() }
        val chats = Gson().fromJson(intent.getStringExtra(EXTRA_FORWARD_CHATS), Array<ChatModel>::class.java).toList()
        viewModel.shareContent(intent.getStringExtra(EXTRA_SHARING_STRING), uris, chats)
    }

    fun openAttachPhoto() {
        viewModel.attachPhotos(this)
    }

    fun openAttachVideo() {
        viewModel.attachVideos(this)
    }

    fun openFileChooser() {
        viewModel.attachFiles(this)
    }

    fun downloadFile(attachment: Attachment) {
        Amplitude.getInstance().logEvent("SingleChat: clicked on file")
        viewModel.downloadFile(attachment)
    }

    fun onDeniedForFileRead() {
        toast(R.string.publications_alert_permission_explanation_storage)
    }

    fun onNeverForFileRead() {
        AlertDialog.Builder(this)
            .setMessage(R.string.publications_alert_permission_explanation_storage)
            .setPositiveButton(R.string.permissions_alert_open_settings) { _, _ -> ContextUtils.openAppSettings(this) }
            .setCancelable(true)
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    companion object {
        private const val STICKER_COLUMNS = 4
        private const val EXTRA_FORWARD_CHATS = "extra.FORWARD_CHATS"
        private const val EXTRA_SHARING_STRING = "extra.SHARING_STRING"
        private const val EXTRA_SHARING_IMAGE = "extra.SHARING_IMAGE"
        private const val EXTRA_SHARING_VIDEO = "extra.SHARING_VIDEO"
        private const val EXTRA_SHARING_MULTIPLE_IMAGES = "extra.SHARING_MULTIPLE_IMAGES"
        private const val EXTRA_SHARING_MULTIPLE_VIDEOS = "extra.SHARING_MULTIPLE_VIDEOS"

        fun createIntent(context: Context, chat: ChatModel): Intent =
            Intent(context, SingleChatActivity::class.java).putExtra("extra.CHAT", chat.toString())
    }
}

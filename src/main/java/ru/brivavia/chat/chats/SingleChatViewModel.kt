/*
 * Holds one chat screen's state: an in-memory list of items, newest first, made of MessageModel
 * entries and sometimes the NEW_MESSAGES bar. Each change to that list ends in publish, which
 * posts a copy to onMessagesLoaded. The init block picks where the chat comes from, and setChat
 * stores it, announces it and loads the first page; loadMore then follows the url the previous
 * page returned. Bus events and network results are observed on the main thread, so every change
 * to the list happens on that thread. Send calls add the message the server returns, and a chat
 * with id 0 is created by the first text or sticker.
 */
package ru.brivavia.chat.chats

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

import javax.inject.Inject

import ru.cherkizovo.R
import ru.brivavia.base.extensions.Event
import ru.brivavia.base.extensions.postEvent
import ru.brivavia.base.utils.UriUtils
import ru.brivavia.chat.chats.single.ChatUpdateManager
import ru.brivavia.chat.chats.single.delegates.NewMessagesBarDelegate
import ru.brivavia.chat.chats.single.future.SendMessageHelperImpl
import ru.brivavia.chat.chats.single.future.SendReplyMessage
import ru.brivavia.chat.chats.single.future.SendStickerMessage
import ru.brivavia.chat.chats.single.future.SendTextMessage
import ru.brivavia.chat.chats.single.future.message.InvalidFutureMessage
import ru.brivavia.chat.chats.single.future.message.ReplyFutureMessage
import ru.brivavia.chat.chats.single.future.message.StickerFutureMessage
import ru.brivavia.chat.chats.single.future.message.TextFutureMessage
import ru.brivavia.chat.network.ConnectionService
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.deeplinks.DeeplinksActivity
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.device.FileDataSource
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.device.VideoDataSource
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.files.FilesNetworkRepository
import ru.brivavia.domain.files.UploadFiles
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.GetTypingModel
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.SendTypingModel
import ru.brivavia.domain.messenger.Sticker
import ru.brivavia.domain.messenger.message.ActivatedButtonRequest
import ru.brivavia.domain.messenger.message.Button
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.messenger.message.ReadStatusEnum
import ru.brivavia.domain.network.requests.MessageReadEvent
import ru.brivavia.domain.network.requests.chat.DeleteMessagesBody
import ru.brivavia.domain.network.requests.chat.EditMessageLocalBody
import ru.brivavia.domain.network.response.chat.MessagePagedResponse
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.users.User
import ru.brivavia.internal.dagger.qualifier.GsonQualifier
import ru.brivavia.main.BaseViewModel
import ru.brivavia.utils.RxBus
import ru.brivavia.utils.withScheme
import ru.brivavia.utils.helpers.CompositeImageHelper

import timber.log.Timber

/**
 * One conversation: its messages (newest first), kept up to date from the chat hub, and what the
 * user does in it. The chat comes from saved state: "extra.CHAT" (or "extra.FORWARD_CHAT_FOR_OPEN")
 * as JSON, "extra.CHAT_ID", or "extra.OUT_CHAT_USER_NEW", a user whose chat with me is looked up
 * and, if there is none yet, created by the first message (its id stays 0 until then).
 */
class SingleChatViewModel @Inject constructor(
    val chatUpdateManager: ChatUpdateManager,
    val messageDataSource: MessageDataSource,
    val filesNetworkRepository: FilesNetworkRepository,
    val downloadFile: DownloadFile,
    val connectionService: ConnectionService,
    val localDataSource: LocalDataSource,
    val networkSettings: NetworkSettings,
    val photoDataSource: PhotoDataSource,
    val videoDataSource: VideoDataSource,
    val fileDataSource: FileDataSource,
    var compositeImageHelper: CompositeImageHelper,
    val globalBus: RxBus<Any>,
    savedStateHandle: SavedStateHandle,
    @GsonQualifier val gson: Gson,
    application: Application
) : BaseViewModel(application) {

    val startActivityIntent = MutableLiveData<Event<Intent>>()
    val onChatLoaded = MutableLiveData<ChatModel>()
    /**
     * Receives a copy of the item list, which mixes MessageModel entries with the NEW_MESSAGES
     * marker; that is why the type is List<Any>.
     */
    val onMessagesLoaded = MutableLiveData<List<Any>>()
    /**
     * Set when a page fails while the list is still empty; once the list holds messages, errors go
     * to onError as one-shot events instead.
     */
    val onLoadError = MutableLiveData<String>()
    val onError = MutableLiveData<Event<String>>()
    /**
     * Null when nobody is typing; otherwise the typing names joined by commas.
     */
    val onTyping = MutableLiveData<String?>()
    val onStickersLoaded = MutableLiveData<List<Sticker>>()
    /**
     * Receives the filePaths instance itself, not a copy, so observers see its later changes.
     */
    val onFilesAttached = MutableLiveData<List<String>>()
    val onMessageSent = MutableLiveData<Event<Unit>>()
    /**
     * Carries the found message's index in the list, or -1 if the page did not contain it.
     */
    val onMessageFound = MutableLiveData<Event<Int>>()

    /**
     * The chat to open once messages were forwarded.
     */
    val onForwarded = MutableLiveData<Event<ChatModel>>()

    val selfUserId = localDataSource.myUserId()
    /**
     * Stays null until setChat runs; while it is null, every public action returns without doing
     * anything.
     */
    var chatModel: ChatModel? = null
        private set

    /**
     * The message the next one answers, or the one being edited; at most one of them is set.
     */
    var replyTo: MessageModel? = null
    var editing: MessageModel? = null

    /**
     * Local paths of the files attached to the next message.
     */
    val filePaths = ArrayList<String>()

    /**
     * Set only when the chat lookup for a user fails. Together with chat id 0 it sends the first
     * text or sticker down the chat-creation path; after setChat stores the created chat its id is
     * no longer 0, so that path is not taken again.
     */
    private var newChatUser: User? = null
    /**
     * Index 0 is the newest message: pages are sorted by createdAt descending, and addMessage
     * inserts at 0.
     */
    private val messages = ArrayList<Any>()
    /**
     * Null after the oldest page, which turns loadMore into a no-op.
     */
    private var loadMoreUrl: String? = null
    /**
     * Keeps names in arrival order and ignores repeated typing events from the same name.
     */
    private val typingNames = LinkedHashSet<String>()
    /**
     * Time in milliseconds of the last typing event sent; starting at 0 lets the first call
     * through.
     */
    private var typingSentAt = 0L

    /**
     * Shared by the text and reply senders; send also uses it directly to upload files before
     * creating a chat.
     */
    private val sendMessageHelper = SendMessageHelperImpl(UploadFiles(filesNetworkRepository))
    private val sendTextMessage = SendTextMessage(sendMessageHelper, messageDataSource)
    private val sendReplyMessage = SendReplyMessage(sendMessageHelper, messageDataSource)
    private val sendStickerMessage = SendStickerMessage(messageDataSource)

    init {
        connectionService.tryToConnect()
        // The forward key is read only when "extra.CHAT" is absent.
        val chatJson = savedStateHandle.get<String>("extra.CHAT") ?: savedStateHandle.get<String>("extra.FORWARD_CHAT_FOR_OPEN")
        val userJson = savedStateHandle.get<String>("extra.OUT_CHAT_USER_NEW")
        // Branch order sets precedence: chat JSON, then chat id, then user. If none of the keys is
        // present, chatModel stays null.
        when {
            chatJson != null -> setChat(ChatModel.fromString(chatJson))
            // contains only checks for the key, so a key stored with a null value fails at !!.
            savedStateHandle.contains("extra.CHAT_ID") -> loadChat(savedStateHandle.get<Long>("extra.CHAT_ID")!!)
            // Any error from getChatByUser, not only a missing chat, is treated as "no chat yet"
            // and leads to the placeholder chat.
            userJson != null -> User.fromJson(userJson).let { user ->
                subscriptions += messageDataSource.getChatByUser(user.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onSuccess = { setChat(it.chat) },
                        onError = {
                            Timber.i("No chat with ${user.id} yet: ${it.message}")
                            newChatUser = user
                            setChat(ChatModel(title = user.fullName, photo = user.photoX2 ?: user.photo))
                        })
            }
        }
        // Subscribes regardless of how the chat is loaded; events that arrive before chatModel is
        // set are dropped by the null check in the handler.
        subscribeToBus()
    }

    private fun subscribeToBus() {
        subscriptions += globalBus.observeEvents(Any::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                val chatId = chatModel?.id ?: return@subscribe
                when (event) {
                    is MessageModel -> if (event.chatId == chatId) {
                        addMessage(event)
                        markAsRead(listOf(event))
                    }
                    is EditMessageLocalBody -> replaceMessage(event.message)
                    is DeleteMessagesBody -> if (event.chainId == chatId) removeMessages(event.messageIds)
                    is MessageReadEvent -> if (event.chainId == chatId && event.userId != selfUserId) {
                        // Marks every loaded message READ, own ones included. Events from
                        // selfUserId are skipped, so the MessageReadEvent that markAsRead sends
                        // does not trigger this.
                        messages.filterIsInstance<MessageModel>().forEach { it.status = ReadStatusEnum.READ }
                        publish()
                    }
                    is GetTypingModel -> if (event.chatId == chatId && event.userId != selfUserId) {
                        if (event.isTyping) typingNames.add(event.name) else typingNames.remove(event.name)
                        // For example, names {A, B} give "A, B", and once the set is empty ifEmpty
                        // turns "" into null.
                        onTyping.value = typingNames.joinToString().ifEmpty { null }
                    }
                    is OnlineUsersHolder.UserStatusUpdate -> onChatLoaded.value = chatModel
                }
            }
    }

    /**
     * Order matters: loadMessages reads chatModel, so the chat is stored before messages are
     * loaded.
     */
    private fun setChat(chat: ChatModel) {
        chatModel = chat
        onChatLoaded.value = chat
        loadMessages()
    }

    private fun loadChat(chatId: Long) {
        subscriptions += messageDataSource.getChat(chatId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { setChat(it.chat) }, onError = { onLoadError.value = it.message.orEmpty() })
    }

    /**
     * Reads the chat again, e.g. after its info or members were changed.
     */
    fun reloadChat() {
        // Skips the id-0 placeholder, which has nothing to load yet.
        chatModel?.id?.takeIf { it != 0L }?.let { loadChat(it) }
    }

    /**
     * The newest page. A bar is put above the messages the user has not read yet.
     */
    fun loadMessages() {
        val chat = chatModel ?: return
        // A chat that is not created yet has no messages, so an empty list is published without a
        // request.
        if (chat.id == 0L) return onMessagesLoaded.setValue(emptyList())
        loadPage(messageDataSource.getMessagesForChat(chat.id)) { page ->
            messages.clear()
            messages.addAll(page)
            // The bar goes after the n newest messages, which are the unread ones. With 3 unread
            // and a page of 20, it is inserted at index 3. A count of 0, or one not smaller than
            // the page size, adds no bar.
            if (chat.unreadMessagesCount in 1 until page.size) {
                messages.add(chat.unreadMessagesCount, NewMessagesBarDelegate.NEW_MESSAGES)
            }
            markAsRead(page)
        }
    }

    /**
     * Older messages; does nothing after the oldest page.
     */
    fun loadMore() {
        // Older messages are appended at the end because the list is newest first; messages
        // already present, compared by equals, are dropped.
        loadMoreUrl?.let { url -> loadPage(messageDataSource.getMessages(url)) { page -> messages.addAll(page.filterNot { it in messages }) } }
    }

    /**
     * Shows the messages around one found by a search, marked as found.
     */
    fun showFoundMessage(messageId: Long) {
        val chat = chatModel ?: return
        loadPage(messageDataSource.getSearchMessagesForChat(chat.id, messageId)) { page ->
            messages.clear()
            messages.addAll(page)
            // With -1, getOrNull returns null, so nothing is marked, but the event still posts -1.
            val found = page.indexOfFirst { it.id == messageId }
            page.getOrNull(found)?.isSearchMessage = true
            postEvent(onMessageFound, found)
        }
    }

    /**
     * Stores the next-page url before onPage runs, hands onPage the page sorted newest first, then
     * publishes. With no subscribeOn here, the thread the request runs on depends on the Single
     * passed in.
     */
    private fun loadPage(single: Single<MessagePagedResponse>, onPage: (List<MessageModel>) -> Unit) {
        subscriptions += single
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { response ->
                    loadMoreUrl = response.additional?.loadMoreUrl
                    onPage(response.data.orEmpty().sortedByDescending { it.createdAt })
                    publish()
                },
                onError = {
                    Timber.e(it)
                    if (messages.isEmpty()) onLoadError.value = it.message.orEmpty() else showError(it)
                })
    }

    private fun publish() {
        // Posting a copy keeps later changes to messages out of the list observers already hold.
        onMessagesLoaded.value = ArrayList(messages)
    }

    private fun markAsRead(list: List<MessageModel>) {
        val chat = chatModel ?: return
        // Only messages from others that are not yet READ are reported; if there are none, no
        // request is made.
        val ids = list.filter { it.authorId != selfUserId && it.status != ReadStatusEnum.READ }.map { it.id }
        if (ids.isEmpty()) return
        subscriptions += messageDataSource.markMessageAsRead(ids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The MessageReadEvent carries selfUserId, so this model's bus handler ignores it.
                chat.setIsRead()
                globalBus.send(MessageReadEvent(selfUserId, chat.id))
            }, { Timber.e(it) })
    }

    private fun addMessage(message: MessageModel) {
        // indexOf relies on MessageModel equality, so a message with the same identity replaces
        // the old copy in place.
        val index = messages.indexOf(message)
        if (index >= 0) messages[index] = message else messages.add(0, message)
        publish()
    }

    private fun replaceMessage(message: MessageModel) {
        val index = messages.indexOf(message)
        if (index < 0) return
        messages[index] = message
        publish()
    }

    private fun removeMessages(ids: List<Long>) {
        messages.removeAll { it is MessageModel && it.id in ids }
        publish()
    }

    private fun showError(error: Throwable) {
        Timber.e(error)
        // InvalidFutureMessage is shown as a localized string; other errors use their message, or
        // "" if it is null.
        val text = if (error is InvalidFutureMessage) appContext.getString(R.string.chat_empty_message) else error.message
        postEvent(onError, text.orEmpty())
    }

    /**
     * Each send gets a fresh random UUID as its payload.
     */
    private fun payload() = UUID.randomUUID().toString()

    /**
     * Sends the text with the attached files, as an answer to [replyTo] if it is set, or saves it
     * as the new text of [editing]. The first message to a user without a chat creates the chat.
     */
    fun send(text: String) {
        val chat = chatModel ?: return
        // editing and newChatUser are read once, before any asynchronous work starts.
        val edited = editing
        val user = newChatUser
        // filePaths is copied, so onSent clearing it does not change a message that is already
        // being sent.
        val message = TextFutureMessage(chat.id, payload(), text, ArrayList(filePaths))
        // Checked in this order: an edit wins over everything, so with both editing and replyTo
        // set the text becomes an edit, and editMessage is given only the text, not the attached
        // files.
        val sending: Single<MessageModel> = when {
            edited != null -> messageDataSource.editMessage(edited.id, text).map { it.message }
            user != null && chat.id == 0L -> {
                // Uploads the attachments, creates the chat with the uploaded file ids, then
                // setChat loads the new chat's messages. It returns early because it has its own
                // subscription and its result is a ChatModel, not a message.
                subscriptions += sendMessageHelper.uploadFiles(message)
                    .flatMap { files -> messageDataSource.createChat(user.id, text, files.map { it.id }) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onSuccess = { onSent(); setChat(it) }, onError = ::showError)
                return
            }
            // Reuses the payload and file paths of the text message, adding the id of the message
            // being answered.
            replyTo != null -> sendReplyMessage.send(ReplyFutureMessage(chat.id, message.payload, text, message.filePaths, replyTo!!.id))
            else -> sendTextMessage.send(message)
        }
        subscriptions += sending
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = {
                onSent()
                addMessage(it)
            }, onError = ::showError)
    }

    /**
     * Runs only on success, so after a failed send the reply target, the edit and the attachments
     * are kept.
     */
    private fun onSent() {
        replyTo = null
        editing = null
        filePaths.clear()
        // Re-posts the now empty list so observers drop the attachment previews.
        onFilesAttached.value = filePaths
        postEvent(onMessageSent, Unit)
    }

    fun sendSticker(sticker: Sticker) {
        val chat = chatModel ?: return
        val user = newChatUser
        // Creating a chat with a sticker does not call onSent, so the reply target and attachments
        // stay as they were.
        if (user != null && chat.id == 0L) {
            subscriptions += messageDataSource.createChatWithStickerSend(user.id, sticker.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = ::setChat, onError = ::showError)
            return
        }
        // Stickers ignore replyTo and editing.
        subscriptions += sendStickerMessage.send(StickerFutureMessage(chat.id, payload(), sticker))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = ::addMessage, onError = ::showError)
    }

    fun loadStickers() {
        // All sticker sets are flattened into one list.
        subscriptions += messageDataSource.getStickerSets()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { sets -> onStickersLoaded.value = sets.flatMap { it.stickers } }, onError = ::showError)
    }

    fun onBotButtonClick(message: MessageModel, button: Button) {
        val chat = chatModel ?: return
        // Sends the button's action text with the message id and a new payload; the message
        // returned is added to the list.
        subscriptions += messageDataSource.sendActivatedButton(ActivatedButtonRequest(chat.id, message.id, button.action.text, payload()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { addMessage(it.message) }, onError = ::showError)
    }

    fun deleteMessages(list: List<MessageModel>) {
        val chat = chatModel ?: return
        val ids = list.map { it.id }
        // The messages are removed locally only after the server accepts the delete; removing ids
        // that a bus event already removed changes nothing.
        subscriptions += messageDataSource.deleteMessages(chat.id, ids)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { removeMessages(ids) }, onError = ::showError)
    }

    /**
     * Forwards the messages to each of the chats, then tells which chat to open.
     */
    fun forward(list: List<MessageModel>, chats: List<ChatModel>, chatForOpen: ChatModel) {
        val ids = list.map { it.id }
        // The forwards run concurrently on the io scheduler, and toList waits for all of them. A
        // single failure goes to showError, and then no onForwarded event is posted.
        subscriptions += Observable.fromIterable(chats)
            .flatMapSingle { messageDataSource.forwardMessage(it.id, payload(), null, ids).subscribeOn(Schedulers.io()) }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { sent ->
                sent.filter { it.chatId == chatModel?.id }.forEach(::addMessage)
                postEvent(onForwarded, chatForOpen)
            }, onError = ::showError)
    }

    /**
     * Sends what another app shared (text and the files behind [uris]) to each of the chats.
     */
    fun shareContent(text: String?, uris: List<Uri>, chats: List<ChatModel>) {
        // Uris that UriUtils cannot resolve to a path are dropped; the resolved paths are built
        // once and sent to every chat.
        subscriptions += Single.fromCallable { uris.mapNotNull { UriUtils.getPath(appContext, it) } }
            .flatMapObservable { paths ->
                Observable.fromIterable(chats).flatMapSingle { sendTextMessage.send(TextFutureMessage(it.id, payload(), text, ArrayList(paths))) }
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { sent -> sent.filter { it.chatId == chatModel?.id }.forEach(::addMessage) }, onError = ::showError)
    }

    fun attachPhotos(activity: Activity) = attach(photoDataSource.pickPhotosFromGallery(activity, true))

    fun attachVideos(activity: Activity) = attach(videoDataSource.pickVideosFromGallery(true, activity))

    fun attachFiles(activity: Activity) = attach(fileDataSource.pickFileFromSystem(true, activity))

    /**
     * Picked files are appended, so several picks add up until onSent clears them.
     */
    private fun attach(picking: Single<List<File>>) {
        subscriptions += picking
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { files ->
                filePaths.addAll(files.map { it.absolutePath })
                onFilesAttached.value = filePaths
            }, onError = ::showError)
    }

    fun downloadFile(attachment: Attachment) {
        // Attachments without a url are ignored, and a successful download posts nothing.
        val url = attachment.url ?: return
        subscriptions += downloadFile.execute(DownloadFile.Params(url, attachment.name))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, ::showError)
    }

    /**
     * Tells the others in the chat that the user is typing, at most every few seconds.
     */
    fun onTyping() {
        val chatId = chatModel?.id ?: return
        val now = System.currentTimeMillis()
        // For example, if the last send was at 10000 ms, a call at 12000 is skipped and one at
        // 13000 sends. Chats with id 0 never send a typing event.
        if (chatId == 0L || now - typingSentAt < TYPING_INTERVAL_MS) return
        typingSentAt = now
        globalBus.send(SendTypingModel(selfUserId, chatId, true))
    }

    // Links to the own server open in the app; anything else goes to the browser, with http:// added if no scheme is given
    fun onMessageLinkClicked(link: String) {
        val baseUrl = networkSettings.baseUrl
        // A plain prefix check; if baseUrl is null, every link goes to the browser.
        if (baseUrl != null && link.startsWith(baseUrl))
            postEvent(startActivityIntent, DeeplinksActivity.createIntent(appContext, Uri.parse(link)))
        else {
            postEvent(startActivityIntent, Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(link))))
        }
    }

    private companion object {
        /**
         * Minimum gap in milliseconds between two typing events sent by onTyping.
         */
        const val TYPING_INTERVAL_MS = 3000L
    }
}

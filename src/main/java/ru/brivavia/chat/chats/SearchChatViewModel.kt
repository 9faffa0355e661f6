/*
 * Searches the messages of a single chat and turns clicks on message links into Intents for the
 * screen to start. At construction it reads the chat from saved state under "extra.CHAT" and
 * parses it with ChatModel.fromString. searchMessage runs only after that chat is present. Results
 * arrive on the main thread and are split between onMessagesLoaded and onMessageNotFound. Each
 * search subscription is added to the inherited subscriptions container.
 */
package ru.brivavia.chat.chats

import android.app.Application
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import javax.inject.Inject

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

import ru.brivavia.base.extensions.Event
import ru.brivavia.base.extensions.postEvent
import ru.brivavia.chat.chats.single.ChatUpdateManager
import ru.brivavia.chat.network.ConnectionService
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.deeplinks.DeeplinksActivity
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.device.FileDataSource
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.device.VideoDataSource
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.files.FilesNetworkRepository
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.internal.dagger.qualifier.GsonQualifier
import ru.brivavia.main.BaseViewModel
import ru.brivavia.utils.DateUtil
import ru.brivavia.utils.RxBus
import ru.brivavia.utils.withScheme
import ru.brivavia.utils.helpers.CompositeImageHelper

import timber.log.Timber

/**
 * All dependencies come through injection. savedStateHandle is not kept as a property, so it is
 * read only in init, and application is handed to BaseViewModel.
 */
class SearchChatViewModel @Inject constructor(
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

    /**
     * Carries the Intent built in onMessageLinkClicked, posted through postEvent wrapped in an
     * Event.
     */
    val startActivityIntent = MutableLiveData<Event<Intent>>()

    private val systemZone = ZoneId.systemDefault()
    /**
     * Formats as two-digit day and month, then 24-hour time, with no year, in the default locale
     * from DateUtil.
     */
    private fun LocalDateTime.thisYearFormatter(): String = DateTimeFormatter
        .ofPattern("dd.MM, HH:mm", DateUtil.getDefaultLocale())
        .format(this)

    /**
     * Same as thisYearFormatter but adds a four-digit year between the month and the time.
     */
    private fun LocalDateTime.pastYearsFormatter(): String = DateTimeFormatter
        .ofPattern("dd.MM.yyyy, HH:mm", DateUtil.getDefaultLocale())
        .format(this)


    /**
     * Receives only non-empty search results; an empty result goes to onMessageNotFound instead.
     */
    val onMessagesLoaded = MutableLiveData<List<MessageModel>>()
    /**
     * Set to true on an empty result and on any error; no code shown here ever sets it to false.
     */
    val onMessageNotFound = MutableLiveData<Boolean>()

    /**
     * Read once when the ViewModel is built, not on each access.
     */
    val selfUserId = localDataSource.myUserId()
    /**
     * Stays null if saved state has no chat string; while it is null, searchMessage does nothing.
     */
    var chatModel: ChatModel? = null

    init {
        // The LiveData value is null when the key is absent, so the let block is skipped and
        // chatModel keeps its null.
        savedStateHandle.getLiveData<String>("extra.CHAT").value?.let {
            chatModel = ChatModel.fromString(it)
            Timber.d("Log: init chatId = ${chatModel?.id}")
        }
    }

    /**
     * A null query or one of length 0 or 1 is ignored without any LiveData update. For example,
     * "a" does nothing, while "ab" triggers a search.
     */
    fun searchMessage(query: String?) {
        query?.let {
            if (query.length > 1) {
                Timber.d("Log: searchMessage = $query")
                chatModel?.let {
                    // The search is scoped to the current chat's id, and its result is handled on
                    // the main thread.
                    messageDataSource.searchMessage(it.id, query)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onSuccess = { response ->
                                response.data?.let {
                                    Timber.d("Log: searchMessage SUCCESS")
                                    if (it.isNotEmpty()) {
                                        val messages = mutableListOf<MessageModel>()
                                        onMessagesLoaded.postValue(it)
                                    } else {
                                        onMessageNotFound.postValue(true)
                                    }

                                }
                            },
                            onError = {
                                Timber.d("Log: searchMessage ERROR ${it.message}")
                                onMessageNotFound.postValue(true)
                            })
                        .addTo(subscriptions)
                }
            }
        }
    }

    // Links to the own server open in the app; anything else goes to the browser, with http:// added if no scheme is given
    fun onMessageLinkClicked(link: String){
        val baseUrl = networkSettings.baseUrl
        // This is a plain prefix match. When baseUrl is null, every link takes the external
        // branch.
        if (baseUrl != null && link.startsWith(baseUrl))
            postEvent(startActivityIntent, DeeplinksActivity.createIntent(appContext, Uri.parse(link)))
        else {
            // ACTION_VIEW leaves the choice of handling app to the system.
            postEvent(startActivityIntent, Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(link))))
        }
    }
}

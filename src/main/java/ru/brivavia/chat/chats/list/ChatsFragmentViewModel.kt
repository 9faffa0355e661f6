/*
 * Keeps the user's chats, ordered by latest activity, and publishes a copy after every change.
 * Pages come from MessageDataSource through request, starting in init. Bus events then update the
 * list in place: a chat with a new message or a created or changed chat goes to the top, read
 * events clear unread counts, and typing names update. Both paths run their callbacks on the main
 * thread, so chats is only changed there.
 */
package ru.brivavia.chat.chats.list

import android.app.Application

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

import javax.inject.Inject

import ru.brivavia.chat.network.ConnectionService
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.GetTypingModel
import ru.brivavia.domain.messenger.LastChatMessage
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.network.requests.MessageReadEvent
import ru.brivavia.domain.network.response.chat.ChatPagedResponse
import ru.brivavia.domain.settings.push.GetAllSettingsUseCase
import ru.brivavia.main.BaseViewModel
import ru.brivavia.utils.RxBus
import ru.brivavia.utils.helpers.CompositeImageHelper

import timber.log.Timber

/**
 * The user's chats, page by page, kept up to date from the chat hub: new messages move their chat
 * to the top, reads clear its counter, created or edited chats are put in, and online marks and
 * typing are redrawn.
 */
class ChatsFragmentViewModel @Inject constructor(
    val getAllSettingsUseCase: GetAllSettingsUseCase,
    val globalBus: RxBus<Any>,
    val localDataSource: LocalDataSource,
    val connectionService: ConnectionService,
    val messageDataSource: MessageDataSource,
    val imageHelper: CompositeImageHelper,
    application: Application
) : BaseViewModel(application) {

    /**
     * Used to skip the user's own messages, typing and other people's read events.
     */
    val selfUserId = localDataSource.myUserId()

    /**
     * Gets a new ArrayList each time, so later changes to chats do not change a list the screen
     * already holds.
     */
    val onChatsLoaded = MutableLiveData<List<ChatModel>>()
    val onError = MutableLiveData<String>()

    private val chats = ArrayList<ChatModel>()
    /**
     * Null means there is no next page, or the first page has not arrived yet.
     */
    private var loadMoreUrl: String? = null

    init {
        // The hub connection is asked for before listening, so that live events can arrive.
        connectionService.tryToConnect()
        subscriptions += globalBus.observeEvents(Any::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                when (event) {
                    is MessageModel -> onNewMessage(event)
                    is ChatModel -> {
                        // A chat equal to one in the list replaces it, and the new version goes to
                        // the top.
                        chats.remove(event)
                        chats.add(0, event)
                    }
                    is MessageReadEvent -> if (event.userId == selfUserId) chats.find { it.id == event.chainId }?.setIsRead()
                    is GetTypingModel -> chats.find { it.id == event.chatId }?.apply {
                        // The name is removed first so that repeated typing events do not add it
                        // twice and a stop event clears it; the user's own typing is never added.
                        // "A" starts: [A], isTyping true; "A" stops: [], false.
                        typingPersons.remove(event.name)
                        if (event.isTyping && event.userId != selfUserId) typingPersons.add(event.name)
                        isTyping = typingPersons.isNotEmpty()
                    }
                    is OnlineUsersHolder.UserStatusUpdate -> Unit
                    else -> return@subscribe
                }
                onChatsLoaded.value = ArrayList(chats)
            }
        load()
    }

    /**
     * Loads the first page again.
     */
    fun load() {
        // Cleared so that loadMore does nothing until the first page sets the next link.
        loadMoreUrl = null
        request(messageDataSource.getActiveChats(), true)
    }

    /**
     * Does nothing after the last page.
     */
    fun loadMore() {
        loadMoreUrl?.let { request(messageDataSource.getChats(it), false) }
    }

    /**
     * A first page replaces the list; later pages add only chats not yet in it, so overlapping
     * pages add no duplicates. A response without additional data ends paging.
     */
    private fun request(single: Single<ChatPagedResponse>, isFirstPage: Boolean) {
        subscriptions += single
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { response ->
                    if (isFirstPage) chats.clear()
                    chats.addAll(response.data.orEmpty().filterNot { it in chats })
                    loadMoreUrl = response.additional?.loadMoreUrl
                    onChatsLoaded.value = ArrayList(chats)
                },
                onError = {
                    Timber.e(it)
                    onError.value = it.message.orEmpty()
                })
    }

    /**
     * A message of a chat not in the list yet reloads the list, so that the chat comes in.
     */
    private fun onNewMessage(message: MessageModel) {
        // A message for an unknown chat reloads the whole list and stops here; the subscriber
        // still publishes the current list after this returns.
        val chat = chats.find { it.id == message.chatId } ?: return load()
        chat.lastMessage = LastChatMessage(message)
        // Only other people's messages raise the unread counter.
        if (message.authorId != selfUserId) chat.increaseUnreadMessagesCount()
        chats.remove(chat)
        chats.add(0, chat)
    }
}

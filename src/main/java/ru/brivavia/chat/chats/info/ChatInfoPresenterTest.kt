/*
 * Holds the state and actions of a chat's information screen as a view model that talks to a
 * passive View. Callers assign chat and view first, because most actions dereference chat with !!
 * and report back through view. Each action sends a MessagesService request on the io scheduler
 * and handles the result on the Android main thread, so changes to the shared chat model happen
 * there. Notification and participant changes update the model first and roll it back on error.
 * Admin, removal, leave and delete actions change the model only after the server succeeds.
 */
package ru.brivavia.chat.chats.info

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject
import ru.brivavia.base.extensions.Event
import ru.brivavia.chat.chats.single.ChatUpdateManager
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.services.MessagesService
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.domain.network.requests.SetNotificationRequest
import ru.brivavia.domain.network.requests.chat.AddChainAdminBody
import ru.brivavia.domain.network.requests.chat.AddParticipantBody
import ru.brivavia.domain.network.requests.chat.RemoveFromChainAdminsBody
import ru.brivavia.domain.network.requests.chat.RemoveParticipantBody
import ru.brivavia.domain.network.response.chat.ChatResponse
import ru.brivavia.main.BaseViewModel
import ru.brivavia.utils.BitmapUtilsChat
import timber.log.Timber

class ChatInfoPresenterTest @Inject constructor(
    private val localDataSource: LocalDataSource,
    application: Application
) : BaseViewModel(application) {

    /**
     * Shared model that every action reads and mutates. It is null until assigned, and removeChat
     * sets it back to null.
     */
    var chat: ChatModel? = null
    var chatId: Long = 0L
    var view: View? = null
    /**
     * Read once at construction, so later changes in localDataSource are not seen.
     */
    private val selfUserId = localDataSource.myUserId()
    /**
     * True only when the user is still in the chain and their id is in adminsList; needs chat set.
     */
    val isMeAdmin get() = chat!!.isInChain && isUserAdmin(selfUserId)

    val onGroupLeaved = MutableLiveData<Event<Boolean>>()

    /**
     * When the update carries a chat, this replaces the whole model with result.chat and asks the
     * view to redraw the toolbar avatars. A null result is ignored.
     */
    private val chatUpdateListener = object : ChatUpdateManager.Listener {
        override fun onNext(result: ChatResponse?, needOnlyParticipantsUpdate: Boolean) {
            result?.let {
                val participantsIds = ArrayList<Long>()
                chat = it.chat!!

                it.chat?.let { localChat ->
                    localChat.adminsList?.let { localChatAdmins ->
                        participantsIds.addAll(localChatAdmins)
                    }
                }

                view?.updateToolbarParticipantsAvatar(result.chat)
            }

        }

        override fun onError(error: ServerError) {}
    }

    /**
     * At construction view is still null. The safe call in setNotificationsEnabledStatus therefore
     * skips evaluating its argument, and chat!! is not touched while chat is null.
     */
    init {
        subscribeToReceiveMessage(selfUserId)
        setNotificationsEnabledStatus()
    }

    /**
     * Property initializers and init blocks run in declaration order, so this service is created
     * after the init block above.
     */
    private val messagesService: MessagesService = RestApi.createService(MessagesService::class.java)

    /**
     * Callbacks are invoked on the main thread from request results. Each one is skipped while
     * view is null.
     */
    interface View {
        fun showLoading()
        fun showMain()
        fun showLoad()
        fun showError(message: String?)
        fun onUserRemoved(position: Int)
        fun onChatRemoved()
        fun onUserRemovedFromAdmins(position: Int)
        fun onAddedUserAsAdmin(position: Int)
        fun setNotificationsEnabled(isEnabled: Boolean)
        fun initTabs()
        fun setMeAsAdmin()
        fun addMe()
        fun removeMe(selfUserId: Long)
        fun setGroupAvatar(chatAvatar: String?)
        fun showViewLoadingDialog()
        fun dismissViewLoadingDialog()
        fun onGroupLeaved()
        fun updateToolbarParticipantsAvatar(chat: ChatModel?)
    }

    fun onResume() {}

    fun getSelfUserId(): Long {
        return selfUserId
    }

    /**
     * Throws NoSuchElementException when every user in the chat has selfUserId, for example a chat
     * containing only the current user.
     */
    fun getOtherUser(): ChatUser {
        return chat!!.users.first { it.id != selfUserId }
    }

    private fun getChatById(chatId: Long) {
    }

    private fun isUserAdmin(userId: Long): Boolean {
        return chat!!.adminsList.contains(userId)
    }

    private fun subscribeToReceiveMessage(userId: Long) {

    }

    // Removes the last user with the given id, searching from the end of the list
    private fun removeChatUser(userId: Long) {
        // Because the loop walks backwards, removing at index i does not shift any index the loop
        // still has to visit. It stops after the first match, so a duplicate entry with a lower
        // index stays.
        for (i in chat!!.users.size - 1 downTo 0) {
            if (chat!!.users[i].id == userId) {
                chat!!.users.removeAt(i)
                return
            }
        }
    }

    private fun setNotificationsEnabledStatus() {
        view?.setNotificationsEnabled(!chat!!.muted)
    }

    /**
     * Yields the text "null null" when chat is null, so callers can check isStatusSetting first.
     */
    fun getStatus() = "${chat?.userPresenceStatusIcon} ${chat?.userPresenceStatus}"

    fun isStatusSetting() = chat?.userPresenceStatus != null && chat?.userPresenceStatusIcon != null

    /**
     * Shows a blocking dialog that doAfterTerminate dismisses after either outcome.
     */
    fun leaveGroup() {
        view?.showViewLoadingDialog()

        subscriptions.add(RestApi.prepareRequest(messagesService.leaveChat(chat!!.id, false))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view?.dismissViewLoadingDialog()
            }
            .subscribe({
                // After this, isMeAdmin is false even if the user's id remains in adminsList.
                chat?.isInChain = false
                removeChatUser(selfUserId)
                view?.onGroupLeaved()
            }, { e ->
                Timber.e(e)
                view?.showError(e.message)
            })
        )
    }

    /**
     * Compression runs on the computation scheduler. The orientation fix receives the compressed
     * file plus the original file's path. No observeOn is applied, so the caller picks the thread
     * that receives the result.
     */
    fun compressAndRotate(context: Context, original: File): Single<File> {
        return BitmapUtilsChat.compressImage(context, original)
            .subscribeOn(Schedulers.computation())
            .flatMap { compressed -> BitmapUtilsChat.fixOrientation(context, compressed, original.absolutePath) }
    }


    override fun onCleared() {
        super.onCleared()
    }

    fun resetNotificationsSettings(notificationsEnabled: Boolean) {
        Timber.i("Saving new settings")
        // The local flag and the view change before the request, and a failed request restores
        // the previous setting.
        val previousMuted = chat!!.muted
        chat!!.muted = notificationsEnabled
        setNotificationsEnabledStatus()
        subscriptions.plusAssign(messagesService.setNotificationForChain(SetNotificationRequest(notificationsEnabled, chat!!.id))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({

            }, { e ->
                Timber.e(e)
                // Uses chat?.let because removeChat may have cleared chat before this request
                // fails.
                chat?.let {
                    it.muted = previousMuted
                    setNotificationsEnabledStatus()
                }
            })
        )
    }

    fun addToChainAdmins(user: ChatUser, position: Int) {
        view?.showLoading()

        // The model is changed only in the success branch, so a failed request leaves adminsList
        // untouched. showMain runs after both outcomes.
        subscriptions.plusAssign(messagesService.addToChainAdmins(AddChainAdminBody(chat!!.id, user.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view?.showMain()
            }
            .subscribe({
                // add does not check for duplicates, so repeating the call after success can put
                // the same id in the list twice.
                chat!!.adminsList.add(user.id)
                view?.onAddedUserAsAdmin(position)
            }, { e ->
                view?.showError(e.message)
            })
        )
    }

    fun removeFromChainAdmins(user: ChatUser, position: Int) {
        view?.showLoading()

        subscriptions.plusAssign(messagesService.removeFromChainAdmins(RemoveFromChainAdminsBody(chat!!.id, user.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view?.showMain()
            }
            .subscribe({
                // remove drops one matching entry, and returns quietly when the id is absent.
                chat!!.adminsList.remove(user.id)
                view?.onUserRemovedFromAdmins(position)
            }, { e ->
                view?.showError(e.message)
            })
        )
    }

    fun addParticipants(users: List<ChatUser>) {
        // Collects the ids already in the chat so existing members are neither re-added nor sent
        // to the server. For example, with current ids [1, 2] and users with ids [2, 3], only user
        // 3 is appended and sent.
        val deletedParticipantsIds = chat!!.users.map { it.id }
        val newUsers = users.filterNot { it.id in deletedParticipantsIds }

        // The list is updated before the request, and a failure removes the added users again.
        chat!!.users = ArrayList(chat!!.users + newUsers)

        subscriptions.plusAssign(messagesService.addParticipant(AddParticipantBody(chat!!.id, newUsers.map { it.id }))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, { e ->
                Timber.e(e)
                // Rollback drops every entry equal to one of the appended users, using ChatUser
                // equality rather than ids.
                chat?.let { current -> current.users = ArrayList(current.users.filterNot { u -> u in newUsers }) }
            })
        )
    }

    private fun removeChatUser(user: ChatUser) {
        // Unlike the id overload above, this removes every entry with the user's id and replaces
        // the list with a new ArrayList.
        chat!!.users = ArrayList(chat!!.users.filter { it.id != user.id })
    }

    fun removeUserFromGroup(user: ChatUser, position: Int) {
        view?.showLoading()

        subscriptions.plusAssign(messagesService.removeParticipant(RemoveParticipantBody(chat!!.id, listOf(user.id)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view?.showMain()
            }
            .subscribe({
                // Runs only after the server confirms, and then the adapter is told which position
                // to remove.
                removeChatUser(user)
                view?.onUserRemoved(position)
            }, { e ->
                view?.showError(e.message)
            })
        )
    }

    fun removeChat() {
        view?.showLoad()

        subscriptions.add(RestApi.prepareRequest(messagesService.deleteChain(chat!!.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate {
                view?.showMain()
            }
            .subscribe({
                // After this, actions that use chat!! throw until a chat is assigned again.
                chat = null
                view?.onChatRemoved()
            }, { e ->
                view?.showError(e.message)
            })
        )
    }


}

/*
 * Loads colleagues to choose from, all of them page by page or the results of a name search, and
 * publishes a copy of the list after each change. Each new first page replaces the list, later
 * pages append, and a new request cancels the one still running. The chosen people sit in selected
 * across searches and pages; each loaded user is marked from it.
 */
package ru.brivavia.chat.chats.select

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import javax.inject.Inject

import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.domain.network.response.ListUsersResponse
import ru.brivavia.domain.network.response.user.UserResponse
import ru.brivavia.domain.users.UsersDataSource
import ru.brivavia.main.BaseViewModel
import ru.brivavia.utils.RxBus
import ru.brivavia.utils.helpers.ColorGenerator

import timber.log.Timber

/**
 * Colleagues to choose for a group chat, page by page or found by name. The user and the people of
 * "CHAT_USERS" (ChatUser JSON strings in saved state) are left out.
 */
class SelectGroupPeopleViewModel @Inject constructor(
    val localDataSource: LocalDataSource,
    val usersDataSource: UsersDataSource,
    val globalBus: RxBus<Any>,
    val colorGenerator: ColorGenerator,
    savedStateHandle: SavedStateHandle,
    application: Application
) : BaseViewModel(application) {

    /**
     * Gets a fresh copy each time, so later changes to users do not reach a list already shown.
     */
    val onUsersLoaded = MutableLiveData<List<ChatUser>>()
    val onError = MutableLiveData<String>()

    /**
     * The chosen people, in the order chosen; kept while the search changes.
     */
    val selected = LinkedHashSet<ChatUser>()

    /**
     * With no "CHAT_USERS" in saved state, only the user is left out.
     */
    private val excludedIds = savedStateHandle.get<ArrayList<String>>("CHAT_USERS").orEmpty()
        .map { ChatUser.fromString(it).id }.toSet() + localDataSource.myUserId()
    /**
     * The people now shown for the current query, excluded ones already removed.
     */
    private val users = ArrayList<ChatUser>()
    private var loadMoreUrl: String? = null
    /**
     * Empty means the full list instead of a search.
     */
    private var query = ""
    private var requestDisposable: Disposable? = null

    /**
     * Re-publishes the same users on each status update, so rows redraw their marks.
     */
    init {
        // Redraws the online marks.
        subscriptions += globalBus.observeEvents(OnlineUsersHolder.UserStatusUpdate::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onUsersLoaded.value = ArrayList(users) }
        load()
    }

    /**
     * An empty query brings back the whole list.
     */
    fun search(text: String) {
        query = text
        load()
    }

    /**
     * Clears the next link so loadMore waits for the new first page.
     */
    fun load() {
        loadMoreUrl = null
        request(if (query.isEmpty()) usersDataSource.getAllUsers(null) else usersDataSource.searchUsers(query), true)
    }

    fun loadMore() {
        loadMoreUrl?.let { request(usersDataSource.getUsersByUrl(it), false) }
    }

    private fun request(single: Single<ListUsersResponse>, isFirstPage: Boolean) {
        // A late response from an older query or page can then no longer overwrite the newer one.
        requestDisposable?.dispose()
        subscriptions += single
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { response ->
                    if (isFirstPage) users.clear()
                    loadMoreUrl = response.loadMoreUrl
                    users.addAll(response.users.filterNot { it.id in excludedIds }.map { it.toChatUser() })
                    onUsersLoaded.value = ArrayList(users)
                },
                onError = {
                    Timber.e(it)
                    onError.value = it.message.orEmpty()
                }).also { requestDisposable = it }
    }

    /**
     * The flag and the selected set change together, so rows and the done button agree.
     */
    fun toggle(user: ChatUser) {
        user.isSelected = !user.isSelected
        if (user.isSelected) selected.add(user) else selected.remove(user)
    }

    private fun UserResponse.User.toChatUser() =
        ChatUser(id, login, position, created_at, url, full_name, is_active, web_url, photo, photoX2, photo_large_url, main_alias).also {
            it.photolayerUrl = photolayerUrl
            // A person already in selected stays marked after a new search loads them again.
            it.isSelected = it in selected
        }
}

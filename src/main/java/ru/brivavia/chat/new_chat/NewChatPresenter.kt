/*
 * Loads users for the new-chat screen page by page, by search query or in id batches, maps them to
 * ChatUser and removes usersToExclude before handing them to the view. Paging state lives in
 * loadMoreUrl and isNoMoreData: the first request asks for page 1, later ones follow the URL each
 * response returns, and a null URL marks the end. resetData cancels the current request and clears
 * that state before a new search or refresh. The activity's status-bus subscription is kept here
 * from onResume until onPause.
 */
package ru.brivavia.chat.new_chat

import android.text.TextUtils

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.UserService
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.domain.network.response.ListUsersResponse
import ru.brivavia.domain.publications.GetUser
import ru.brivavia.domain.users.User

import timber.log.Timber

class NewChatPresenter(val localDataSource: LocalDataSource,
                       val getUser: GetUser,
                       val usersToExclude: List<ChatUser>,
                       val view: View)
    : SubscriptionsPresenter() {
    private val userService = RestApi.createService(UserService::class.java)

    /**
     * Null before the first response and after a reset; otherwise the next-page URL from the
     * latest response.
     */
    private var loadMoreUrl: String? = null
    private var isNoMoreData = false
    /**
     * Created by the view in onResume and disposed here in onPause.
     */
    private var changeAdapterSubscription: Disposable? = null
    /**
     * Only the most recent request; disposing it in resetData stops an older response from
     * overwriting results for a newer query.
     */
    private var requestDisposable: Disposable? = null

    val selfUserId: Long = localDataSource.myUserId()

    private fun refresh() {
        resetData()
        getUsers()
    }

    /**
     * An empty query falls back to the full list from page 1.
     */
    fun searchUsers(query: String) {
        if (TextUtils.isEmpty(query)) {
            refresh()
        } else {
            resetData()
            subscribe(userService.searchUsers(query))
        }
    }

    /**
     * Ids are sent in chunks of 50 with one request per chunk, and each response reaches the view
     * separately; 120 ids make requests of 50, 50 and 20. A null array loads the next page
     * instead.
     */
    fun getUsers(userIds: LongArray?) {
        if (userIds != null) {
            subscriptions += Observable.range(0, userIds.size)
                .map {
                    userIds[it]
                }
                .buffer(50)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    subscribe(userService.getUsers(it))
                }
        } else {
            getUsers()
        }
    }

    fun getUserById(id: Long) {
        subscriptions += getUser.execute(GetUser.Params(id))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    view.goToChat(it)
                },
                {
                    Timber.e(it)
                    view.showError(it.message ?: "Something went wrong")
                })
    }

    fun getUsers() {
        // After the last page the view gets an empty list, so it can leave the loading state
        // without another request.
        if (isNoMoreData) {
            view.onUsersLoaded(emptyList())
            return
        }
        when (loadMoreUrl) {
            null -> subscribe(userService.getAllUsers(1))
            else -> subscribe(userService.getUsersByUrl(loadMoreUrl!!))
        }
    }

    private fun resetData() {
        requestDisposable?.dispose()
        isNoMoreData = false
        loadMoreUrl = null
    }

    /**
     * Shows loading, runs the request on the io scheduler and delivers the result on the main
     * thread.
     */
    private fun subscribe(users: Single<ListUsersResponse>) {
        view.showLoading()
        subscriptions += users
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadMoreUrl = it.loadMoreUrl
                // No next URL means this response was the last page.
                if (loadMoreUrl == null) {
                    isNoMoreData = true
                }
                Timber.d("Log: ")
                // Every mapped user starts unselected, with photolayerUrl copied over.
                val mappedUsers = it.users.map {
                    ChatUser(it.id, it.login, it.position, it.created_at, it.url, it.full_name, it.is_active,
                        it.web_url, it.photo, it.photoX2, it.photo_large_url, it.main_alias, false).apply { this.photolayerUrl = it.photolayerUrl }
                }.apply { forEach { it.isSelected = false } }
                // Users whose id appears in usersToExclude are dropped; a page made up only of
                // excluded users reaches the view as an empty list.
                val newUsers = mappedUsers.filter { !usersToExclude.map { it.id }.contains(it.id) }

                Timber.d("Log: mappedUsers size ${mappedUsers.size}")
                Timber.d("Log: newUsers size ${newUsers.size}")

                view.onUsersLoaded(ArrayList(newUsers))
                view.showMain()
            }, {
                // A missing message gives an empty error text.
                view.showError(it.message ?: "")
            }).also { requestDisposable = it }
    }

    override fun start() {
    }

    fun onPause() {
        changeAdapterSubscription?.dispose()
    }

    fun onResume(subscription: Disposable) {
        changeAdapterSubscription = subscription
    }

    interface View {
        fun showError(text: String)
        fun showLoading()
        fun showMain()
        fun onUsersLoaded(users: List<ChatUser>)
        fun goToChat(user: User)
    }
}

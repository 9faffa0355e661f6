/*
 * Loads one user's followers or followed users page by page, through the use case chosen by
 * isGettingSubscribers, and reports to its View on the Android main thread. page and isNoMoreData
 * hold the paging state. start() fetches the current page, getMoreParticipants() advances it
 * unless the last response had no more, and reloadParticipants() returns to page one.
 */
package ru.brivavia.user.list

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.users.GetFollowerUsers
import ru.brivavia.domain.users.GetFollowingUsers
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.utils.toViewModel

import timber.log.Timber

class UserListPresenter(val isGettingSubscribers: Boolean, val userId: Long,
                        private val getFollowingUsers: GetFollowingUsers,
                        private val getFollowersUsers: GetFollowerUsers,
                        val view: View) : SubscriptionsPresenter() {

    lateinit var loadMoreUrl: String

    /**
     * Set from the negated hasMore of each response. Once true, getMoreParticipants does nothing
     * until a reload.
     */
    var isNoMoreData = false

    var page = 1


    override fun start() {

        if (isGettingSubscribers) {

            getFollowers()

        } else if (!isGettingSubscribers) {

            getFollowing()

        }

    }

    /**
     * Avatar URLs come first, then photolayer URLs, so three users give six entries, nulls
     * included.
     */
    private fun prefetch(list: List<UserViewModel>) {

        val sizes = list.map { it.avatarUrl }
        val urls = list.map { it.photolayerUrl }
        view.prefetch(sizes + urls)
    }

    private fun getFollowers() {
        view.showLoad()

        // The disposable is kept in subscriptions. page == 1 tells the view to clear the list
        // before adding.
        subscriptions.plusAssign(getFollowersUsers.execute(GetFollowerUsers.Params(userId, page))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    val list = it.data.map {
                        it.toViewModel()
                    }
                    isNoMoreData = !it.hasMore
                    prefetch(list)
                    view.displayUsers(list, page == 1)

                }, {
                    Timber.e(it)
                    view.showError(it.message)
                }))

    }

    private fun getFollowing() {
        view.showLoad()

        subscriptions.plusAssign(getFollowingUsers.execute(GetFollowingUsers.Params(userId, page))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    val list = it.data.map {
                        it.toViewModel()
                    }
                    isNoMoreData = !it.hasMore
                    view.displayUsers(list, page == 1)

                }, {
                    Timber.e(it)
                    view.showError(it.message)
                }))

    }

    fun getMoreParticipants() {
        if (isNoMoreData) return

        // For example, after page 1 returns hasMore true, this moves to page 2, whose users are
        // appended because page is no longer 1.
        page++

        start()

    }

    fun reloadParticipants() {
        isNoMoreData = false
        page = 1
        start()
    }

    interface View {

        fun displayUsers(users: List<UserViewModel>, isInitial: Boolean)

        fun prefetch(urls: List<String?>)

        fun showError(text: String?)

        fun showLoad()
    }

}

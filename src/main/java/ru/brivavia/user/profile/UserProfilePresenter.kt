/*
 * Drives a user profile screen. On start it loads the signed-in user from offline storage. If that
 * user's id differs from userId, it fetches the viewed user. Otherwise it treats the screen as the
 * own profile and also loads the offline feature state and wallet balance. Each request is an Rx
 * Single whose disposable joins the inherited subscriptions and whose result reaches the View on
 * the UI scheduler or main thread. onUserInfoLoaded must have run before openQR, openChat,
 * changeFollowState, isUserActive or setFollowing are used, since they read the lateinit user.
 */
package ru.brivavia.user.profile

import android.graphics.Bitmap
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URLEncoder
import ru.cherkizovo.R
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.currency.GetWalletState
import ru.brivavia.domain.network.response.DataPage
import ru.brivavia.domain.network.response.user.UserStatistics
import ru.brivavia.domain.publications.FollowUser
import ru.brivavia.domain.publications.GetUser
import ru.brivavia.domain.publications.HideAllUserPublications
import ru.brivavia.domain.publications.UpdatePresenceStatus
import ru.brivavia.domain.users.GetFollowerUsers
import ru.brivavia.domain.users.GetOfflineState
import ru.brivavia.domain.users.GetUserStats
import ru.brivavia.domain.users.State
import ru.brivavia.domain.users.User
import ru.brivavia.user.profile.delegates.UserInfo
import ru.brivavia.utils.toBitmapFromPng
import ru.brivavia.utils.toViewModel
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class UserProfilePresenter(
    private val view: View,
    private val getMyOfflineUser: GetMyOfflineUser,
    private val getUserInfo: GetUser,
    private val followUser: FollowUser,
    private val authDataSource: LocalDataSource,
    private val getOfflineState: GetOfflineState,
    private val getUserStats: GetUserStats,
    private val networkSettings: NetworkSettings,
    private val getFollowerUsers: GetFollowerUsers,
    private val getCurrentBalance: GetWalletState,
    private val updatePresenceStatus: UpdatePresenceStatus,
    @UiThread private val uiScheduler: Scheduler,
    val hideAllUserPublications: HideAllUserPublications,
    val localDataSource: LocalDataSource,
    private val userId: Long
) : SubscriptionsPresenter() {
    /**
     * Read once at construction; setFollowing compares the loaded user's id against it to choose
     * between showing and hiding the follow actions.
     */
    var selfUserId: Long = authDataSource.myUserId()
    /**
     * Null means the follow state is not yet known, and changeFollowState ignores taps until it is
     * set.
     */
    private var followingFlag: Boolean? = null
    internal lateinit var userName: String
        private set
    lateinit var user: User
    lateinit var myUser: User
    /**
     * Set while a follow request is in flight and cleared in doAfterTerminate on success or error,
     * so rapid taps send a single request.
     */
    private var blockFollowingChange = false
    /**
     * Stays null until getState completes, which happens only on the own-profile path of
     * getMyUser.
     */
    var isHidingCurrency: Boolean? = null

    val isFollowing: Boolean?
        get() = followingFlag

    /**
     * For another user with a known state this shows the actions, the follow state and the reward
     * action; a null value leaves the view untouched. For the own profile the actions are hidden
     * whatever the value.
     */
    private fun setFollowing(value: Boolean?) {
        followingFlag = value
        if (user.id != selfUserId) {
            Timber.i("This user is not me")
            value?.let {
                view.showActions()
                view.changeFollowState(it)
                view.showActionReward()
            }
        } else {
            view.hideActions()
        }


    }

    override fun start() {
        getMyUser()
    }

    /**
     * user is assigned before setFollowing because setFollowing reads user.id.
     */
    private fun onUserInfoLoaded(user: User) {
        userName = user.fullName
        this.user = user
        setFollowing(user.isFollowedByCurrentUser)
        view.fillUserHeader(user)
    }

    /**
     * Success has no visible effect, and errors are only logged.
     */
    fun updateStatus(icon: String, text: String) {
        subscriptions.plusAssign(
            disposable = updatePresenceStatus.execute(
                params = UpdatePresenceStatus.Params(
                    icon, text
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({},
                    { Timber.e(it) })
        )
    }

    /**
     * The currency image comes from the settings file via toBitmapFromPng and is shown with the
     * currency name; the balance is shown as its string form.
     */
    private fun getCurrentBalance(state: State) {
        subscriptions.plusAssign(
            disposable = getCurrentBalance.execute(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.let {
                        val currencyImage =
                            it.settings.currencySettings.file.toBitmapFromPng()
                        view.showCurrency(it.settings.currencySettings.name, currencyImage)
                        view.setBalance(it.wallet.balance.toString())
                    }
                }, { Timber.e(it) })
        )
    }

    /**
     * Builds the public profile link as baseUrl without a trailing slash, then "/People/", then
     * the encoded alias; URLEncoder emits "+" for spaces, hence the replace.
     */
    fun openQR() {
        // The alias is percent-encoded, so a space becomes "%20" and a slash becomes "%2F", keeping
        // it as one path segment.
        var url = "${networkSettings.baseUrl?.removeSuffix("/")}/People/${
        URLEncoder.encode(
            user.mainAlias,
            "utf-8"
        ).replace("+", "%20")
        }"


        if(!(url.startsWith("http://") || url.startsWith("https://"))){
            url = "https://$url"
        }
        Timber.i("Url: $url")
        view.openQR(url)
    }

    /**
     * With no apiUrl configured the external chat opens; otherwise the in-app chat opens for the
     * loaded user.
     */
    fun openChat() {
        if (networkSettings.apiUrl == null) {
            view.openOuterChat()
        } else {
            view.openInnerChat(user)
        }
    }

    /**
     * Sends the inverse of the current state for userId; on success followingFlag flips through
     * setFollowing. On error processError shows the message and the flag keeps its old value.
     */
    fun changeFollowState() {
        if (!blockFollowingChange && isFollowing != null) {
            blockFollowingChange = true
            subscriptions.plusAssign(
                followUser.execute(FollowUser.Params(userId, !isFollowing!!))
                    .observeOn(uiScheduler)
                    .doAfterTerminate { blockFollowingChange = false }
                    .subscribe({
                        setFollowing(!isFollowing!!)

                        view.changeFollowState(isFollowing!!)
                    }, ::processError)
            )
        }
    }

    private fun getState() {
        subscriptions.plusAssign(getOfflineState.execute(null)
            .observeOn(uiScheduler)
            .subscribe({
                Timber.i("Offline state: $it")

                // True when no state arrived or its features lack "wallets"; for example, features
                // ["wallets"] gives false, so the balance is requested.
                isHidingCurrency =
                    it == null || !it.features.contains("wallets")


                if (isHidingCurrency == false) {
                    getCurrentBalance(it)
                }
            }, { Timber.e(it) }))

    }

    /**
     * Also the entry point for reloadData. The branch on myUser.id versus userId decides whether
     * the screen is someone else's profile or the user's own.
     */
    private fun getMyUser() {

        subscriptions.plusAssign(
            getMyOfflineUser.execute(null)
                .observeOn(uiScheduler)
                .subscribe({
                    myUser = it
                    if (myUser.id != userId) {
                        getUserInfo()
                    } else {
                        getState()
                        onUserInfoLoaded(myUser)
                        loadSubscribersOfUser(myUser)
                    }

                }, ::processError))

    }

    /**
     * zip emits only after both the first follower page and the statistics succeed; if either
     * fails, processError runs and nothing is shown.
     */
    private fun loadSubscribersOfUser(user: User) {
        subscriptions.plusAssign(
            Single.zip(
                getFollowerUsers.execute(
                    params = GetFollowerUsers.Params(
                        id = user.id,
                        page = 1
                    )
                ),
                getUserStats.execute(
                    params = GetUserStats.Params(
                        userId = user.id,
                    )
                ),
                { users: DataPage<User>, stats: UserStatistics ->
                    users to stats
                }
            )
                .observeOn(uiScheduler)
                .subscribe(
                    {
                        // subscribersCount comes from the statistics, not from the size of this
                        // single page.
                        val subscribers = it.first.data.map { it.toViewModel() }
                        view.showUserInfo(
                            UserInfo(
                                region = user.info.region,
                                subdivision = user.info.subdivision,
                                subscribers = subscribers,
                                subscribersCount = it.second.followers
                            )
                        )
                    },
                    ::processError
                )
        )
    }

    /**
     * Unlike the other loads, errors here show the throwable's message directly instead of going
     * through processError.
     */
    private fun getUserInfo() {

        subscriptions.plusAssign(getUserInfo.execute(GetUser.Params(userId))
            .observeOn(uiScheduler)
            .subscribe({
                user = it
                onUserInfoLoaded(it)
                loadSubscribersOfUser(it)
            }, { view.showError(it.message) }))

    }

    fun processError(error: Throwable) {
        view.showError(error.message)
    }

    /**
     * Reruns the whole load chain; earlier disposables stay in subscriptions alongside the new
     * ones.
     */
    fun reloadData() {
        getMyUser()
    }

    /**
     * True only when the server marks the user active and the local store has no block recorded
     * for userId.
     */
    fun isUserActive() =
        if (user.isActive && !localDataSource.isUserBlocked(userId)) {
            true
        } else {
            false
        }

    /**
     * Hides all of the user's publications with the flag set to true. On success it records the
     * block locally, so later isUserActive calls return false, and marks the view inactive.
     */
    fun blockUser() {
        Timber.d("Log: blockUser userId =  $userId")
        subscriptions.plusAssign(
            hideAllUserPublications.execute(HideAllUserPublications.Params(userId, true))
                .observeOn(uiScheduler)
                .subscribe({
                    view.showToast(R.string.user_profile_ban_success)
                    localDataSource.setUserBlock(userId)
                    view.setUserActive(false)
                }, ::processError)
        )
    }


    /**
     * Callbacks the presenter drives; every call is made after observeOn, on the UI scheduler or
     * main thread.
     */
    interface View {
        fun fillUserHeader(user: User)
        fun showUserInfo(userInfo: UserInfo)
        fun showError(message: String?)

        fun changeFollowState(isFollowing: Boolean)

        fun openQR(text: String)

        fun showCurrency(text: String, image: Bitmap?)
        fun setBalance(text: String)
        fun showActionReward()
        fun openInnerChat(user: User)
        fun openOuterChat()
        fun setStatus(icon: String, text: String)
        fun showActions()
        fun hideActions()
        fun setUserActive(isActive: Boolean)
        fun showToast(textId: Int)
    }
}

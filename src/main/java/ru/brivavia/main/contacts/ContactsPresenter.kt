/*
 * Drives a contacts list in one of two modes chosen by whether groupId is null: the user's own
 * contacts, paged through ContactsPaginator after loading the offline current user, or a group's
 * participants, paged by a load-more URL. Each page is split by isFollowedByCurrentUser into
 * FollowingContactModel and OtherContactModel rows, switched to the UI scheduler and pushed to
 * View. Every request is added to the inherited subscriptions. Follow toggles update the row at
 * once, roll back on error, and are limited to one in-flight request per user id.
 */
package ru.brivavia.main.contacts

import androidx.collection.LongSparseArray
import io.reactivex.Scheduler
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.users.AutocompleteUsersUseCase
import ru.brivavia.data.users.GetGroupParticipants
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.group.AddParticipantsUseCase
import ru.brivavia.domain.publications.FollowUser
import ru.brivavia.domain.users.User
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.utils.rx.UiThread
import ru.brivavia.utils.toViewModel
import timber.log.Timber

class ContactsPresenter(private val view: View,
                        private val getMyOfflineUser: GetMyOfflineUser,
                        private val getContacts: ContactsPaginator,
                        private val followUser: FollowUser,
                        private val autocompleteUsersUseCase: AutocompleteUsersUseCase,
                        private val getGroupParticipants: GetGroupParticipants,
                        private val addParticipantsUseCase: AddParticipantsUseCase,
                        private var groupId: Long?,
                        @UiThread private val uiScheduler: Scheduler) : SubscriptionsPresenter() {

    /**
     * Group mode only: set once a participants page comes back without a loadMoreUrl.
     */
    private var isNoMoreData: Boolean = false
    /**
     * Cursor for the next participants page; it is null both before the first page and after the
     * last, so isNoMoreData tells the two apart.
     */
    private var loadMoreUrl: String? = null

    /**
     * Count of participant pages delivered; while it is 0 the success handler clears the view
     * before adding rows.
     */
    private var page: Int = 0
    // Ids of users whose following state change is still in progress
    private var followChangeBlocks = LongSparseArray<Boolean>()

    /**
     * Stays -1 until reloadUsers loads the offline user; until then searchUsers only drops results
     * whose id is -1.
     */
    private var myUserId: Long = -1

    /**
     * The same groupId test is repeated in loadMore, so both calls stay in one mode.
     */
    override fun start() {
        if (groupId == null) {
            reloadUsers()
        } else {
            reloadParticipants()
        }
    }

    /**
     * Resets all three cursor fields so the next load starts from the first page and clears the
     * old rows.
     */
    private fun reloadParticipants() {
        this.isNoMoreData = false
        this.loadMoreUrl = null
        this.page = 0
        loadGroupParticipants()
    }

    /**
     * maxAvailable may be null, and such entries are still passed to view.prefetch.
     */
    fun prefetch(list: List<FollowingContactModel>) = view.prefetch(list.map { it.user.avatar?.maxAvailable })

    fun prefetchOthers(list: List<OtherContactModel>) = view.prefetch(list.map { it.user.avatar?.maxAvailable })

    private fun loadGroupParticipants() {
        // Once the last page has arrived, no request is made and the view only gets an empty list.
        if (isNoMoreData) {
            view.addContacts(emptyList())
            return
        }
        // groupId!! throws if groupId is null, so this is reached only in group mode. loadMoreUrl
        // is written inside map, before observeOn, so it is already updated when the UI handler
        // reads it.
        subscriptions += getGroupParticipants.execute(GetGroupParticipants.Params(groupId!!, loadMoreUrl))
                .map { paginationResult ->
                    loadMoreUrl = paginationResult.loadMoreUrl
                    // Example: a page holding A (followed) and B (not followed) gives following
                    // [A] and other [B]; invitedToGroup is always empty here.
                    val followingContacts = paginationResult.users.filter { it.isFollowedByCurrentUser }
                            .map { FollowingContactModel(it) }
                    val otherContacts = paginationResult.users.filter { it.isFollowedByCurrentUser.not() }
                            .map { OtherContactModel(it) }
                    AddedParticipantsViewModel(followingContacts, otherContacts, emptyList())
                }
                .observeOn(uiScheduler)
                .subscribe({
                    // Clearing happens on the first page only, so later pages append below the
                    // earlier ones.
                    if (page == 0) {
                        view.clear()
                    }
                    // A missing loadMoreUrl after this page marks it as the last page.
                    if (loadMoreUrl == null) {
                        isNoMoreData = true
                    }
                    it.followingContacts?.let {
                        prefetch(it)
                        view.addContacts(it)
                        Timber.i("Following contacts: ${it.size}")
                    }
                    it.otherContacts?.let {
                        prefetchOthers(it)
                        view.addContacts(it)
                        Timber.i("Other contacts: ${it.size}")
                    }
                    page++
                    view.rebase()
                }, this::processError)
    }

    /**
     * Lists are nullable because addParticipants builds them from nullable response fields.
     */
    private class AddedParticipantsViewModel(val followingContacts: List<FollowingContactModel>?,
                                             val otherContacts: List<OtherContactModel>?,
                                             val invitedToGroup: List<UserViewModel>?)

    /**
     * An empty selection sends no request and shows no progress.
     */
    internal fun addParticipants(users: List<UserViewModel>) {
        if (users.isEmpty()) {
            return
        }
        view.showProgress()
        /**
         * groupId!! again requires group mode. Here the mapping runs after observeOn, so it runs
         * on the UI scheduler.
         */
        subscriptions += addParticipantsUseCase.execute(AddParticipantsUseCase.Params(groupId!!, users.map { it.id }))
                .observeOn(uiScheduler)
                .map {
                    // If addedToGroup is null, both lists stay null: no rows are added and the
                    // reported count is 0.
                    val followingContacts = it.addedToGroup?.filter { it.isFollowedByCurrentUser }
                            ?.map { FollowingContactModel(it) }
                    val otherContacts = it.addedToGroup?.filter { it.isFollowedByCurrentUser.not() }
                            ?.map { OtherContactModel(it) }
                    val invitedToGroup = it.invitedToGroup?.map { it.toViewModel() }
                    AddedParticipantsViewModel(followingContacts, otherContacts, invitedToGroup)
                }
                .doAfterTerminate { view.hideProgress() }
                .subscribe({ addedParts ->
                    addedParts.followingContacts?.let {
                        view.addContacts(it)
                    }
                    addedParts.otherContacts?.let {
                        view.addContacts(it)
                    }
                    // Example: 2 followed plus 1 other added users report 3; a null list counts as
                    // 0 through orEmpty.
                    view.onParticipantsAdded(
                            addedParts.followingContacts.orEmpty().size + addedParts.otherContacts.orEmpty().size)
                    // The invited message is shown only when at least one user was invited.
                    addedParts.invitedToGroup?.let {
                        if (it.isNotEmpty()) {
                            view.showInvitedParticipantsMessage(it)
                        }
                    }
                    view.rebase()
                }, this::processError)
    }

    /**
     * The user id is stored before refresh, so later searches exclude the current user. The view
     * is cleared only on success, and titles are added before rows.
     */
    private fun reloadUsers() {
        subscriptions += getMyOfflineUser.execute(null)
                .flatMap {
                    myUserId = it.id
                    getContacts.refresh(it.id)
                }
                .observeOn(uiScheduler)
                .subscribe({ pagedContacts ->
                    view.clear()
                    addTitleIfNeed(pagedContacts.needAddFollowingsTitle, pagedContacts.needAddOthersTitle)
                    addContactsToView(pagedContacts)
                    // Chains at most one extra next() page right after the first.
                    if (pagedContacts.needLoadNext) loadUsers()
                }, this::processError)
    }

    /**
     * A user already in followChangeBlocks is ignored until their request ends, so repeated taps
     * cannot send opposing requests. The row is flipped first, and the request sends the negated
     * current state.
     */
    fun changeFollowingState(user: User, adapterPosition: Int) {
        if (followChangeBlocks.indexOfKey(user.id) >= 0) return
        followChangeBlocks.put(user.id, true)
        val needFollow = changeViewUserFollowingState(user, !user.isFollowedByCurrentUser, adapterPosition)
        subscriptions += followUser.execute(FollowUser.Params(user.id, needFollow))
                .observeOn(uiScheduler)
                .doAfterTerminate { removeChangeBlock(followChangeBlocks, user.id) }
                .subscribe({
                }, {
                    Timber.e(it)
                    // Restores the row to its original state. The block is lifted in
                    // doAfterTerminate after either outcome.
                    changeViewUserFollowingState(user, !needFollow, adapterPosition)
                })
    }

    /**
     * The row is always redrawn as an OtherContactModel, whatever the new state. The flag is
     * returned so the caller can send it on.
     */
    private fun changeViewUserFollowingState(user: User, needFollow: Boolean, adapterPosition: Int): Boolean {
        val newUser = user.copy(isFollowedByCurrentUser = needFollow)

        view.changeOtherContactFollowingState(OtherContactModel(newUser), adapterPosition)

        return needFollow
    }

    /**
     * Unfollows behind a loading dialog. The row is removed only on success, and the dialog closes
     * after either outcome.
     */
    fun deleteUserFromFollowing(userId: Long, adapterPosition: Int) {
        view.showLoadingDialog()
        subscriptions += followUser.execute(FollowUser.Params(userId, false))
                .observeOn(uiScheduler)
                .doAfterTerminate { view.dismissLoadingDialog() }
                .subscribe({ view.onUserDeletedFromFollowing(adapterPosition) },
                        { view.showDeleteUserFailAlert() })
    }

    /**
     * Results exclude myUserId. onTerminate runs after success or error, and errors are only
     * logged.
     */
    fun searchUsers(searchText: String, onTerminate: () -> Unit) {
        subscriptions += autocompleteUsersUseCase.execute(searchText)
                .map { it.filter { it.id != myUserId } }
                .observeOn(uiScheduler)
                .doAfterTerminate { onTerminate() }
                .subscribe({ view.onAutoCompleteUsersLoaded(searchText, it) }, { Timber.e(it) })

    }

    /**
     * Continues whichever mode start chose, from the cursor state it left.
     */
    fun loadMore() {
        if (groupId == null) {
            loadUsers()
        } else {
            loadGroupParticipants()
        }
    }

    /**
     * Appends without clearing; the paginator keeps its own position between next() calls.
     */
    private fun loadUsers() {
        subscriptions += getContacts.next()
                .observeOn(uiScheduler)
                .subscribe({ pagedContacts ->
                    Timber.i("Loaded ${pagedContacts.users.size} contacts")
                    addTitleIfNeed(pagedContacts.needAddFollowingsTitle, pagedContacts.needAddOthersTitle)
                    addContactsToView(pagedContacts)
                }, this::processError)
    }

    private fun addContactsToView(pagedContacts: ContactsPaginator.PagedContacts) {
        // Any state other than FOLLOWING or OTHER adds no rows.
        when (pagedContacts.state) {
            ContactsPaginator.State.FOLLOWING -> {
                val followingContacts = pagedContacts.users.map { FollowingContactModel(it) }
                prefetch(followingContacts)
                view.addContacts(followingContacts)
            }
            ContactsPaginator.State.OTHER -> {
                val otherContacts = pagedContacts.users.map { OtherContactModel(it) }
                prefetchOthers(otherContacts)
                view.addContacts(otherContacts)
            }
            else -> {
            }
        }
    }

    private fun addTitleIfNeed(needAddFollowingsTitle: Boolean, needAddOthersTitle: Boolean) {
        if (needAddFollowingsTitle) {
            Timber.i("Added followings contacts title")
            view.addFollowingTitle()
        }
        if (needAddOthersTitle) {
            Timber.i("Added others contacts title")
            view.addOtherTitle()
        }
    }

    /**
     * The message may be null when the throwable has none.
     */
    private fun processError(error: Throwable) {
        view.showError(error.message)
    }

    /**
     * A key with no entry is ignored, so calling this twice does no harm.
     */
    private fun removeChangeBlock(changeBlocks: LongSparseArray<Boolean>, key: Long) {
        val indexOfKey = changeBlocks.indexOfKey(key)
        if (indexOfKey >= 0) {
            changeBlocks.delete(changeBlocks.keyAt(indexOfKey))
        }
    }

    interface View {
        fun clear()
        /**
         * Takes List<Any?> so both row model types and the empty end-of-data list can be passed
         * in.
         */
        fun addContacts(items: List<Any?>)
        fun addFollowingTitle()
        fun addOtherTitle()
        fun onAutoCompleteUsersLoaded(searchText: String, users: List<User>)
        fun showError(message: String?)
        fun changeOtherContactFollowingState(user: OtherContactModel, adapterPosition: Int)
        fun showLoadingDialog()
        fun dismissLoadingDialog()
        fun onUserDeletedFromFollowing(adapterPosition: Int)
        fun showDeleteUserFailAlert()
        fun prefetch(urls: List<String?>)
        fun rebase()
        fun showProgress()
        fun hideProgress()
        fun showInvitedParticipantsMessage(invitedToGroup: List<UserViewModel>?)
        fun onParticipantsAdded(count: Int)
    }
}

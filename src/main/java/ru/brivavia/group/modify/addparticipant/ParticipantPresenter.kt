package ru.brivavia.group.modify.addparticipant

import io.reactivex.Scheduler

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.users.AutocompleteUsersUseCase
import ru.brivavia.data.users.LoadUsersUseCase
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.users.User
import ru.brivavia.utils.rx.UiThread
import ru.brivavia.utils.toViewModel

import timber.log.Timber

/**
 * Lists the users to choose from, page by page or found by a query, and keeps which of them were
 * added to or removed from the participants the screen started with ([viewModels], or [users] when
 * [isComplex]). Those are ticked at first when [needCheckInitial], and left out of the list
 * otherwise; the user himself is always left out.
 */
class ParticipantPresenter(
    private val view: View,
    val needCheckInitial: Boolean,
    viewModels: ArrayList<UserViewModel>?,
    users: ArrayList<User>?,
    private val getMyOfflineUser: GetMyOfflineUser,
    private val loadUsersUseCase: LoadUsersUseCase,
    private val autocompleteUsersUseCase: AutocompleteUsersUseCase,
    @UiThread
    private val uiScheduler: Scheduler,
) : SubscriptionsPresenter() {

    val isComplex = users != null

    // Its own copy: the screen ticks users into the list it was handed.
    private val participants: List<UserViewModel> = viewModels?.toList() ?: users?.map { it.toViewModel() } ?: emptyList()

    val addedParticipants = ArrayList<UserViewModel>()
    val removedParticipants = ArrayList<UserViewModel>()

    private var myUserId = -1L

    /**
     * The next page, counted from 1; search results have no more pages.
     */
    private var page = 1
    private var hasMore = true

    override fun start() {
        subscriptions += getMyOfflineUser.execute(null)
            .observeOn(uiScheduler)
            .subscribe({
                myUserId = it.id
                loadUsers()
            }, ::processError)
    }

    /**
     * Loads the first page when no users are shown ([count] 0), else the next one if there is one.
     */
    fun loadUsers(count: Int = 0) {
        if (count == 0) {
            page = 1
            hasMore = true
        } else if (!hasMore) {
            return
        }
        subscriptions += loadUsersUseCase.execute(page)
            .observeOn(uiScheduler)
            .subscribe({
                page++
                hasMore = it.hasMore
                view.onUsersLoaded(toChoices(it.data))
            }, ::processError)
    }

    fun autocompleteUsers(query: String) {
        hasMore = false
        subscriptions += autocompleteUsersUseCase.execute(query)
            .observeOn(uiScheduler)
            .subscribe({ view.onUsersLoaded(toChoices(it)) }, ::processError)
    }

    private fun toChoices(users: List<User>): List<UserViewModel> = users
        .filter { user -> user.id != myUserId && (needCheckInitial || participants.none { it.id == user.id }) }
        .map { it.toViewModel() }

    /**
     * Ticking a user back undoes his removal, unticking one undoes his addition.
     */
    fun updateParticipantStatus(user: UserViewModel, isChecked: Boolean) {
        val isParticipant = participants.any { it.id == user.id }
        if (isChecked) {
            removedParticipants.removeAll { it.id == user.id }
            if (!isParticipant) addedParticipants.add(user)
        } else {
            addedParticipants.removeAll { it.id == user.id }
            if (isParticipant) removedParticipants.add(user)
        }
    }

    private fun processError(error: Throwable) {
        Timber.e(error)
        view.showError(error.message)
    }

    interface View {
        fun onUsersLoaded(users: List<UserViewModel>)
        fun showError(text: String?)
    }
}

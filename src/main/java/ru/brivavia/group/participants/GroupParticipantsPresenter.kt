package ru.brivavia.group.participants

import androidx.collection.LongSparseArray

import io.reactivex.Scheduler

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.users.GetGroupParticipants
import ru.brivavia.domain.group.AddParticipantsUseCase
import ru.brivavia.domain.publications.FollowUser
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.utils.rx.UiThread
import ru.brivavia.utils.toViewModel

import timber.log.Timber

/**
 * The members of the group [groupId], page by page; following them and adding new ones. Without a
 * group (people search) the users come from the search screen and nothing is loaded here.
 */
class GroupParticipantsPresenter(
    private val view: View,
    private val getGroupParticipants: GetGroupParticipants,
    private val addParticipantsUseCase: AddParticipantsUseCase,
    private val followUser: FollowUser,
    @UiThread
    private val uiScheduler: Scheduler,
    private val groupId: Long?,
) : SubscriptionsPresenter() {

    private var loadMoreUrl: String? = null
    private var isNoMoreData = false

    /**
     * Ids of the users whose following change is under way.
     */
    private val followChangeBlocks = LongSparseArray<Boolean>()

    override fun start() {
        if (groupId != null) reloadParticipants()
    }

    fun reloadParticipants() {
        loadMoreUrl = null
        isNoMoreData = false
        loadGroupParticipants()
    }

    /**
     * Loads the next page; after the last one the view gets an empty list.
     */
    fun loadGroupParticipants() {
        if (isNoMoreData) {
            view.showMoreParticipants(emptyList())
            return
        }
        subscriptions += getGroupParticipants.execute(GetGroupParticipants.Params(groupId!!, loadMoreUrl))
            .observeOn(uiScheduler)
            .subscribe({ page ->
                loadMoreUrl = page.loadMoreUrl
                isNoMoreData = loadMoreUrl == null
                val users = page.users.map { it.toViewModel().copy(isFollowedByCurrentUser = it.isFollowedByCurrentUser) }
                view.prefetch(users.mapNotNull { it.avatarUrl })
                view.showMoreParticipants(users)
            }, ::processError)
    }

    /**
     * The row changes at once and changes back if the request fails; a second tap while it runs is
     * ignored.
     */
    fun changeFollowingState(user: UserViewModel, position: Int) {
        if (followChangeBlocks.containsKey(user.id)) return
        followChangeBlocks.put(user.id, true)
        val needFollow = !user.isFollowedByCurrentUser
        view.changeOtherContactFollowingState(user.copy(isFollowedByCurrentUser = needFollow), position)
        subscriptions += followUser.execute(FollowUser.Params(user.id, needFollow))
            .observeOn(uiScheduler)
            .doAfterTerminate { followChangeBlocks.remove(user.id) }
            .subscribe({}, {
                Timber.e(it)
                view.changeOtherContactFollowingState(user.copy(isFollowedByCurrentUser = !needFollow), position)
            })
    }

    /**
     * Users who could not be added at once were sent an invitation, which the view is told of.
     */
    fun addParticipants(users: ArrayList<UserViewModel>) {
        if (users.isEmpty()) return
        view.showProgress()
        subscriptions += addParticipantsUseCase.execute(AddParticipantsUseCase.Params(groupId!!, users.map { it.id }))
            .observeOn(uiScheduler)
            .doAfterTerminate { view.hideProgress() }
            .subscribe({ added ->
                added.addedToGroup?.takeIf { it.isNotEmpty() }?.let { list -> view.onParticipantsAdded(list.map { it.toViewModel() }) }
                added.invitedToGroup?.takeIf { it.isNotEmpty() }?.let { list -> view.showInvitedParticipantsMessage(list.map { it.toViewModel() }) }
            }, ::processError)
    }

    private fun processError(error: Throwable) {
        Timber.e(error)
        view.showError(error.message)
    }

    interface View {
        fun prefetch(urls: List<String>)
        fun showMoreParticipants(users: List<UserViewModel>)
        fun changeOtherContactFollowingState(user: UserViewModel, pos: Int)
        fun onParticipantsAdded(addedToGroup: List<UserViewModel>)
        fun showInvitedParticipantsMessage(invitedToGroup: List<UserViewModel>)
        fun showError(errorMessage: String?)
        fun showProgress()
        fun hideProgress()
    }
}

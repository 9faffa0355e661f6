package ru.brivavia.group.list

import android.os.Parcelable

import io.reactivex.Scheduler
import io.reactivex.Single

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.group.ChangeJoinGroupState
import ru.brivavia.domain.group.Group
import ru.brivavia.domain.group.GroupAutoComplete
import ru.brivavia.domain.group.LoadAllGroups
import ru.brivavia.domain.group.LoadMyGroups
import ru.brivavia.domain.group.LoadUserGroups
import ru.brivavia.domain.group.isAbleToPostAnything
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

/**
 * The groups of the user ([isMyGroups]), of another user ([userId] other than 0) or all of them,
 * page by page; a tap on a group opens it or picks it as the target of [clickType].
 * With [onlyAdmin] only the groups the user may post in are listed and suggested.
 */
class GroupListPresenterNew(
    private val view: View,
    private val clickType: GroupClickType,
    private val loadAllGroups: LoadAllGroups,
    private val loadMyGroups: LoadMyGroups,
    private val loadUserGroups: LoadUserGroups,
    private val changeJoinGroupState: ChangeJoinGroupState,
    private val groupAutoComplete: GroupAutoComplete,
    private val isMyGroups: Boolean,
    private val userId: Long,
    private val onlyAdmin: Boolean,
    @UiThread
    private val uiScheduler: Scheduler,
) : SubscriptionsPresenter() {

    enum class GroupClickType { NEED_OPEN_GROUP, NEED_PUBLISH_IN_GROUP, NEED_REPOST_IN_GROUP, NEED_SHARE_IN_GROUP }

    /**
     * Content shared from another app; at most one of them is set.
     */
    var textPlainContent: String? = null
    var imageContent: Parcelable? = null
    var multipleImageContent: ArrayList<Parcelable>? = null
    var videoContent: Parcelable? = null
    var multipleVideoContent: ArrayList<Parcelable>? = null
    var documentContent: Parcelable? = null
    var multipleDocumentContent: ArrayList<Parcelable>? = null

    private lateinit var loadPage: (Int) -> Single<List<Group>>

    /**
     * The next page to load, counted from 1.
     */
    private var page = 1
    private var isNoMoreData = false

    /**
     * Picks the list to load; called before [start].
     */
    fun setGroupState() {
        loadPage = when {
            userId != 0L -> { page -> loadUserGroups.execute(LoadUserGroups.Params(userId, page)) }
            isMyGroups -> { page -> loadMyGroups.execute(LoadMyGroups.Params(page)) }
            else -> { page -> loadAllGroups.execute(LoadAllGroups.Params(page)) }
        }
    }

    override fun start() {
        reloadGroups(true)
    }

    fun reloadGroups(isErase: Boolean) {
        page = 1
        isNoMoreData = false
        loadGroups(0, isErase)
    }

    /**
     * Loads the page after the [count] groups shown; the view gets an empty list once there are no
     * more.
     */
    fun loadGroups(count: Int, isErase: Boolean) {
        if (isNoMoreData) {
            view.onLoadGroupsSuccess(emptyList(), isErase)
            return
        }
        Timber.d("Loading groups page $page after $count")
        subscriptions += loadPage(page)
            .observeOn(uiScheduler)
            .subscribe({ groups ->
                // An empty page is the end of the list.
                if (groups.isEmpty()) isNoMoreData = true else page++
                val models = groups.filter { !onlyAdmin || it.isAbleToPostAnything() }.map { it.toViewModel() }
                // A page left empty by the filter is skipped, so that scrolling can go on.
                if (models.isEmpty() && !isNoMoreData) {
                    loadGroups(count, isErase)
                    return@subscribe
                }
                view.prefetch(models.mapNotNull { it.imageUrl })
                view.onLoadGroupsSuccess(models, isErase)
            }, {
                Timber.e(it)
                view.showError(it.message)
            })
    }

    fun onGroupClick(group: GroupViewModel) {
        when (clickType) {
            GroupClickType.NEED_OPEN_GROUP -> view.goToGroup(group.id)
            GroupClickType.NEED_PUBLISH_IN_GROUP -> view.publishInGroup(group)
            GroupClickType.NEED_REPOST_IN_GROUP -> view.repostInGroup(group)
            GroupClickType.NEED_SHARE_IN_GROUP -> view.shareInGroup(group)
        }
    }

    /**
     * Joins the group by its id; the alias only names it in the log.
     */
    fun joinGroup(groupId: Long, alias: String) {
        Timber.i("Joining group $alias")
        view.showProgress()
        subscriptions += changeJoinGroupState.execute(ChangeJoinGroupState.Params(groupId, true))
            .observeOn(uiScheduler)
            .doAfterTerminate { view.hideProgress() }
            .subscribe({ view.onJoinedGroup(groupId) }, {
                Timber.e(it)
                view.showGroupNotFound(it.message)
            })
    }

    fun groupAutoComplete(searchText: String, onTerminate: () -> Unit) {
        subscriptions += groupAutoComplete.execute(GroupAutoComplete.Params(searchText, onlyAdminedGroups = onlyAdmin))
            .map { groups -> groups.map { it.toViewModel() } }
            .observeOn(uiScheduler)
            .doAfterTerminate { onTerminate() }
            .subscribe({ view.onAutoCompleteGroupLoaded(searchText, it) }, { Timber.e(it) })
    }

    interface View {
        fun prefetch(urls: List<String>)
        fun goToGroup(groupId: Long)
        fun publishInGroup(group: GroupViewModel)
        fun repostInGroup(group: GroupViewModel)
        fun shareInGroup(group: GroupViewModel)
        fun showProgress()
        fun hideProgress()
        fun onLoadGroupsSuccess(groups: List<GroupViewModel>, isErase: Boolean)
        fun showError(message: String?)
        fun onJoinedGroup(groupId: Long)
        fun onLeavedGroup(groupId: Long)
        fun onAutoCompleteGroupLoaded(searchText: String, groups: List<GroupViewModel>)
        fun showGroupNotFound(message: String?)
    }
}

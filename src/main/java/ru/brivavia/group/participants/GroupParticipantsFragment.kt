/*
 * Shows a list of users in one of two modes, picked by whether the arguments carry a group id: a
 * group's participant list with paging, or a people search list whose rows come from the hosting
 * search screen. In group mode a GroupParticipantsPresenter loads the pages and calls back through
 * the View methods below. The fragment keeps its instance, so the adapter survives configuration
 * changes and a new presenter is built only when the adapter is empty. The FAB opens the
 * add-participant screen, and its result goes to the presenter, which reports back through
 * onParticipantsAdded.
 */
package ru.brivavia.group.participants

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.fragment_group_participants.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.FabClickListener
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.pagination.LoadMoreDelegate
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.group.Group
import ru.brivavia.group.GroupActivity
import ru.brivavia.group.GroupEventListener
import ru.brivavia.group.modify.addparticipant.AddParticipantActivity
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.search.SearchActivity
import ru.brivavia.user.profile.UserProfileActivity

import timber.log.Timber

class GroupParticipantsFragment : BaseFragment(), GroupParticipantsPresenter.View, LoadState,
    GroupEventListener, FabClickListener {

    companion object {
        /**
         * Stores the id in the arguments, where onViewCreated looks for it to choose group mode.
         */
        fun forGroupParticipants(groupId: Long): GroupParticipantsFragment = GroupParticipantsFragment().apply {
            arguments = Bundle().apply {
                putLong(EXTRA_GROUP_ID, groupId)
            }
        }
        /**
         * Matched in onActivityResult to find the add-participant result.
         */
        private const val REQUEST_ADD_PARTICIPANTS = 10

        /**
         * Puts no arguments in, so groupId stays null, the list runs in search mode and no
         * pagination listener is created.
         */
        fun forList(): GroupParticipantsFragment
        {
            return GroupParticipantsFragment()
        }

        private const val EXTRA_GROUP_ID = "ru.cherkizovo.extra.EXTRA_GROUP_ID"
    }

    private lateinit var presenter: GroupParticipantsPresenter
    private lateinit var adapter: DelegationAdapter
    private lateinit var paginationListener: InfiniteScrollListener
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    private var progressDialog: ProgressDialog? = null

    /**
     * Null means search mode; it is set again from the arguments on each onViewCreated.
     */
    var groupId: Long? = null

    override val mainView: View get() = srlParticipants

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_group_participants, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate then runs only once per instance, so the adapter built here and its rows
        // survive rotation while the views are recreated.
        retainInstance = true
        initRVOnCreate()
    }


    override fun prefetch(urls: List<String>) {
        ImageLoader.prefetch(rvParticipants.context, urls)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        srlParticipants.setColorSchemeResources(R.color.accent)
        // Without a group id the fragment works as a people search list
        if (arguments?.containsKey(EXTRA_GROUP_ID) == true) {
            Amplitude.getInstance().logEvent("Opened GroupParticipants")
            groupId = arguments!!.getLong(EXTRA_GROUP_ID)
        } else {
            Amplitude.getInstance().logEvent("Opened SearchPeople")
            groupId = null
        }
        initCrossFadeAnimator()
        addLoadAndErrorViews(activity!!, R.string.screen_not_found_users)
        initRVOnViewCreated()
        // A non-empty adapter holds rows kept from before a view rebuild, so the existing
        // presenter is kept and nothing reloads. Any older presenter is stopped before it is
        // replaced, so it cannot keep calling into the view.
        if (adapter.isEmpty) {
            if (::presenter.isInitialized) presenter.stop()
            presenter = GroupParticipantsPresenter(this, Injection.provideGetGroupParticipants(activity!!),
                Injection.provideAddParticipantsUseCase(activity!!), Injection.provideFollowUser(activity!!),
                Injection.uiScheduler, groupId)
            switchToLoad(animate = true)
            presenter.start()
        }
        setListeners()
        // In search mode the loading state is replaced at once by the search state, and the rows
        // arrive later through onUsersAdd.
        if (groupId == null) {
            switchToSearch(animate = true)
        }
    }


    /**
     * Only one row is rebound, and change animations are off (see initRVOnViewCreated), so the row
     * updates without a flash.
     */
    override fun changeOtherContactFollowingState(user: UserViewModel, pos: Int) {
        adapter.replace(user, pos)
        adapter.notifyItemChanged(pos)
    }

    fun showSearch() {
        switchToSearch()
    }

    private fun initRVOnCreate() {
        adapter = DelegationAdapter()
        // The callbacks get adapter positions: a tap opens that user's profile, and the menu asks
        // the presenter to toggle following, which answers through
        // changeOtherContactFollowingState. LoadMoreDelegate draws the paging progress row.
        adapter.delegatesManager
            .addDelegate(
                GroupParticipantDelegate(activity!!, Injection.provideColorGenerator(context!!),
                callback = {
                    val contact = adapter.items[it] as UserViewModel
                    startActivity(UserProfileActivity.createIntent(activity!!, contact.id))
                },
                menuClickCallback = {
                    Timber.i("f")
                val contact = adapter.items[it] as UserViewModel
                presenter.changeFollowingState(contact, it)
            }, isShowingMenu = true))
            .addDelegate(LoadMoreDelegate())
    }

    private fun initRVOnViewCreated() {
        rvParticipants.layoutManager = LinearLayoutManager(activity)
        (rvParticipants.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvParticipants.adapter = adapter
        // Pagination is only used for a group's participant list
        groupId?.let {
            // The next page is asked for only when the list already holds a user. Its rows come
            // back through showMoreParticipants, which hides the indicator again.
            paginationListener = InfiniteScrollListener(rvParticipants, adapter, onLoadMore = {
                if (adapter.items.findLast { it is UserViewModel } != null) {
                    paginationListener.showProgressIndicator()
                    presenter.loadGroupParticipants()
                }
            })
            rvParticipants.addOnScrollListener(paginationListener)
        }
    }

    private fun setListeners() {
        // In search mode the host must be a SearchActivity, because the refresh is passed to it.
        srlParticipants.setOnRefreshListener {
            if (groupId != null) {
                presenter.reloadParticipants()
            } else {
                (activity!! as SearchActivity).refresh()
            }
        }
    }



    override fun onFabClick(fabView: View, group: Group?) {
        Amplitude.getInstance().logEvent("GroupParticipants: clicked on FAB")
        val existedParticipants = mutableListOf<UserViewModel>()
        // Goes from the last item to the first and skips non-user rows, so the list comes out in
        // reverse order: items [A, B, load-more] give [B, A].
        for (i in adapter.itemCount - 1 downTo 0) {
            val item = adapter.getItem(i)
                if (item is UserViewModel) {
                    existedParticipants += item
                }
            }
        startActivityForResult(AddParticipantActivity.navigate(activity!!,
            needCheckInitial = false, participants = ArrayList(existedParticipants)), REQUEST_ADD_PARTICIPANTS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_ADD_PARTICIPANTS) {
            // The presenter gets a fresh ArrayList, not the unpacked list.
            val filter = AddParticipantActivity.unpackAddedParticipants(data)!!
            presenter.addParticipants(ArrayList<UserViewModel>(filter))
        }
    }

    override fun showInvitedParticipantsMessage(invitedToGroup: List<UserViewModel>) {
        // Only when exactly one user was invited does the message name them; otherwise the plural
        // text is used.
        val message = if (invitedToGroup.size == 1) {
            getString(R.string.group_invited_participant_message, invitedToGroup[0].name)
        } else {
            getString(R.string.group_invited_participants_message)
        }
        AlertDialog.Builder(activity!!)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * New participants go to the end of the list, and the host, which must be a GroupActivity, is
     * told how many were added.
     */
    override fun onParticipantsAdded(addedToGroup: List<UserViewModel>) {
        Amplitude.getInstance().logEvent("GroupParticipants: added participant")
        adapter.addAll(addedToGroup)
        (activity as GroupActivity).onParticipantsAdded(addedToGroup.size)
    }

    /**
     * Replaces every row and stops the refresh spinner. An empty result shows the empty state
     * instead of the list.
     */
    fun onUsersAdd(users: List<UserViewModel>) {
        srlParticipants.isRefreshing = false
        adapter.clear()
        adapter.addAll(users)
        if (adapter.items.isEmpty()) {
            switchToEmpty(animate = true)
        } else {
            switchToMain(animate = true)
        }
    }

    /**
     * A running refresh spinner means this is the first page after a pull-to-refresh, so the old
     * rows are cleared first. Otherwise the page is appended. This needs group mode, because only
     * there the pagination listener exists.
     */
    override fun showMoreParticipants(users: List<UserViewModel>) {
        Amplitude.getInstance().logEvent("GroupParticipants: clicked on show more")
        paginationListener.hideProgressIndicator()
        if (srlParticipants.isRefreshing) {
            srlParticipants.isRefreshing = false
            adapter.clear()
        }
        adapter.addAll(users)
        switchToMain()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    /**
     * Only group mode has a pagination listener to reset, so the page state starts over before the
     * list is emptied and loading restarts.
     */
    override fun reloadAction() {
        switchToLoad()
        if (groupId != null) paginationListener.resetState()
        adapter.clear()
        presenter.start()
    }

    override fun showError(errorMessage: String?) {
        tvErrorMessage.text = errorMessage
        switchToError()
    }

    /**
     * The dialog can't be cancelled, and the reference is kept so hideProgress can dismiss it.
     */
    override fun showProgress() {
        progressDialog = ProgressDialog.show(activity, null,
            getString(R.string.data_loading_message), true, false)
    }

    override fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * The presenter is stopped before the list is cleared, so a load still in progress cannot
     * append old rows. Then it reloads from the start.
     */
    override fun onGroupSubscribeChanged() {
        switchToLoad(animate = true)
        paginationListener.resetState()
        presenter.stop()
        adapter.clear()
        presenter.reloadParticipants()
    }
}

/*
 * Shows a paged list of users under two subtitles, plus a search field whose suggestions appear in
 * a second list. ContactsPresenter drives the content by calling back into the View methods here
 * (clear, the two title methods, addContacts, rebase and the follow updates). This fragment turns
 * taps into presenter calls and keeps the adapter in step. The presenter and adapter are built in
 * onCreate and the views are wired in onViewCreated, so a recreated view reuses the items already
 * loaded. With a group id in the arguments, the presenter receives it, and participants picked in
 * AddParticipantActivity are passed back to the presenter.
 */
package ru.brivavia.main.contacts

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.fragment_contacts.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.BaseSearchListener
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.FabClickListener
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.pagination.LoadMoreDelegate
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.common.SubtitleDelegate
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.group.Group
import ru.brivavia.domain.users.User
import ru.brivavia.group.GroupActivity
import ru.brivavia.group.GroupEventListener
import ru.brivavia.group.modify.addparticipant.AddParticipantActivity
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.profile.UserProfileActivity
import ru.brivavia.utils.toViewModel

/**
 * The colleagues: the users I follow, then the others, with a search over all users. For a group
 * ([newInstanceForGroup]) it lists the group's participants, and the host's button adds more.
 */
class ContactsFragment : BaseFragment(), ContactsPresenter.View, LoadState, FabClickListener,
    GroupEventListener, BaseSearchListener.SearchEventListener {

    companion object {
        /**
         * The presence of this key, not its value, tells the group screen from the plain one.
         */
        private const val EXTRA_GROUP_ID = "ru.cherkizovo.extra.EXTRA_GROUP_ID"
        /**
         * Matched in onActivityResult to pick up the users chosen in AddParticipantActivity.
         */
        private const val REQUEST_ADD_PARTICIPANTS = 10

        fun newInstance() = ContactsFragment()

        fun newInstanceForGroup(groupId: Long) = ContactsFragment().apply {
            arguments = Bundle().apply { putLong(EXTRA_GROUP_ID, groupId) }
        }
    }

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    override val mainView: View get() = rvContacts

    private lateinit var presenter: ContactsPresenter
    private lateinit var paginationListener: InfiniteScrollListener
    private val adapter = DelegationAdapter()
    private lateinit var searchAdapter: ContactsSearchViewAdapter
    private var progressDialog: ProgressDialog? = null

    /**
     * Null when the arguments lack the key, so the plain screen has no group. Bundle.getLong alone
     * would return 0 for a missing key, which could not be told apart from a real id.
     */
    private val groupId: Long?
        get() = arguments?.takeIf { it.containsKey(EXTRA_GROUP_ID) }?.getLong(EXTRA_GROUP_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Amplitude.getInstance().logEvent(if (groupId == null) "Opened Contacts" else "Opened GroupContacts")
        val context = requireContext()
        // The presenter gets groupId (null on the plain screen) and the UI scheduler on which it
        // delivers its results.
        presenter = ContactsPresenter(
            this,
            Injection.provideGetMyOfflineUser(context),
            ContactsPaginator(Injection.provideGetMyFollowingUsers(context), Injection.provideLoadUsersUseCase(context)),
            Injection.provideFollowUser(context),
            Injection.provideAutompleteUsersUseCase(context),
            Injection.provideGetGroupParticipants(context),
            Injection.provideAddParticipantsUseCase(context),
            groupId,
            Injection.uiScheduler
        )
        // Built once, so the list outlives a recreated view.
        adapter.delegatesManager
            .addDelegate(SubtitleDelegate(context))
            .addDelegate(ContactDelegate(context, ::openContact, ::changeFollowing))
            .addDelegate(LoadMoreDelegate())
        // The click lambda reads searchAdapter itself, which is assigned before any click can
        // come. getItem may give null for a position no longer present, and the tap is then
        // ignored.
        searchAdapter = ContactsSearchViewAdapter(context) { position ->
            searchAdapter.getItem(position)?.let { openUser(it.id) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_contacts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCrossFadeAnimator()
        addLoadAndErrorViews(requireContext(), R.string.screen_not_found_users)

        rvContacts.layoutManager = LinearLayoutManager(requireContext())
        rvContacts.adapter = adapter
        // When the list nears its end, the listener shows its loading row and asks for the next
        // page. addContacts and showError hide the indicator again.
        paginationListener = InfiniteScrollListener(rvContacts, adapter) {
            paginationListener.showProgressIndicator()
            presenter.loadMore()
        }
        rvContacts.addOnScrollListener(paginationListener)

        rvSearchContacts.layoutManager = LinearLayoutManager(requireContext())
        rvSearchContacts.adapter = searchAdapter
        svContacts.setOnQueryTextListener(BaseSearchListener(this))

        // An empty adapter means nothing has loaded yet, so loading starts. After a view
        // recreation the kept items are shown at once, without a new request.
        if (adapter.isEmpty) {
            switchToLoad()
            presenter.start()
        } else {
            switchToMain()
        }
    }

    private fun openUser(userId: Long) {
        Amplitude.getInstance().logEvent("Contacts: clicked on user")
        startActivity(UserProfileActivity.createIntent(requireContext(), userId))
    }

    /**
     * getOrNull turns an out-of-range position such as -1 into a no-op. Subtitles and the
     * load-more row are not ContactContainer items and are skipped too.
     */
    private fun openContact(position: Int) {
        (adapter.items.getOrNull(position) as? ContactContainer)?.let { openUser(it.contact.id) }
    }

    /**
     * In my contacts a followed user leaves the list once unfollowed; anywhere else the row only
     * changes its state.
     */
    private fun changeFollowing(position: Int) {
        val item = adapter.items.getOrNull(position) as? ContactContainer ?: return
        Amplitude.getInstance().logEvent("Contacts: clicked on follow")
        // Inside a group, even a FollowingContactModel row is only toggled, so the user stays in
        // the participants list.
        if (item is FollowingContactModel && groupId == null) {
            presenter.deleteUserFromFollowing(item.user.id, position)
        } else {
            presenter.changeFollowingState(item.contact, position)
        }
    }

    /**
     * A blank query hides the suggestions instead of searching. Other queries are trimmed first,
     * so " ann " and "ann" make the same request.
     */
    override fun doSearch(query: String, isSubmit: Boolean) {
        if (query.isBlank()) {
            rvSearchContacts?.isVisible = false
            return
        }
        Amplitude.getInstance().logEvent("Contacts: searching")
        presenter.searchUsers(query.trim()) {}
    }

    override fun onAutoCompleteUsersLoaded(searchText: String, users: List<User>) {
        searchAdapter.replaceAll(searchText, users)
        // Results can arrive after the field was cleared. The list is shown only while the query
        // is still not blank, so a late answer does not reopen it.
        rvSearchContacts?.isVisible = svContacts?.query?.isNotBlank() == true
    }

    /**
     * Called by the presenter before a fresh load. The scroll listener's state is reset together
     * with the items, so both start over.
     */
    override fun clear() {
        adapter.clear()
        paginationListener.resetState()
    }

    /**
     * Nulls in the page are dropped before adding. rebase then chooses the empty or the list state
     * from the whole adapter, not from this page alone.
     */
    override fun addContacts(items: List<Any?>) {
        paginationListener.hideProgressIndicator()
        adapter.addAll(items.filterNotNull())
        rebase()
    }

    override fun addFollowingTitle() {
        adapter.add(SubtitleDelegate.Item(getString(R.string.main_contacts_following_title)))
    }

    override fun addOtherTitle() {
        adapter.add(SubtitleDelegate.Item(getString(R.string.main_contacts_others_title)))
    }

    override fun rebase() {
        if (adapter.isEmpty) switchToEmpty() else switchToMain()
    }

    /**
     * Replaces the row in place at the position the tap reported, keeping the list order.
     */
    override fun changeOtherContactFollowingState(user: OtherContactModel, adapterPosition: Int) {
        adapter.replace(user, adapterPosition)
    }

    override fun onUserDeletedFromFollowing(adapterPosition: Int) {
        adapter.remove(adapterPosition)
    }

    override fun showDeleteUserFailAlert() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.main_contacts_delete_fail)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * context is null once the fragment is detached; a late prefetch request is then dropped.
     */
    override fun prefetch(urls: List<String?>) {
        context?.let { ImageLoader.prefetch(it, urls) }
    }

    /**
     * Any failure replaces the whole screen with the error view, even when rows are already shown.
     */
    override fun showError(message: String?) {
        paginationListener.hideProgressIndicator()
        tvErrorMessage.text = message
        switchToError()
    }

    /**
     * Used by the error view's retry and by onGroupSubscribeChanged. It shows the loading state
     * and restarts the presenter from scratch.
     */
    override fun reloadAction() {
        switchToLoad()
        presenter.start()
    }

    /**
     * The dialog is indeterminate and not cancelable (the last two arguments), so it stays until
     * dismissLoadingDialog runs.
     */
    override fun showLoadingDialog() {
        progressDialog = ProgressDialog.show(activity, null, getString(R.string.data_loading_message), true, false)
    }

    override fun dismissLoadingDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun showProgress() = showLoadingDialog()

    override fun hideProgress() = dismissLoadingDialog()

    override fun showInvitedParticipantsMessage(invitedToGroup: List<UserViewModel>?) {
        val invited = invitedToGroup.orEmpty()
        // A list of exactly one user names that user in the message. Zero or several users,
        // including a null list, get the general text.
        val message = if (invited.size == 1) {
            getString(R.string.group_invited_participant_message, invited[0].name)
        } else {
            getString(R.string.group_invited_participants_message)
        }
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The host activity is cast to GroupActivity, so this path works only when the fragment sits
     * in that activity.
     */
    override fun onParticipantsAdded(count: Int) {
        (activity as GroupActivity).onParticipantsAdded(count)
    }

    /**
     * The group's button: pick users to add, the participants already listed among them.
     */
    override fun onFabClick(fabView: View, group: Group?) {
        Amplitude.getInstance().logEvent("Contacts: clicked on FAB")
        // Only user rows already loaded are collected, skipping subtitles and the load-more row.
        // Participants on pages not yet fetched are therefore not passed along.
        val participants = adapter.items.filterIsInstance<ContactContainer>().map { it.contact.toViewModel() }
        startActivityForResult(
            AddParticipantActivity.navigate(requireContext(), false, ArrayList(participants)),
            REQUEST_ADD_PARTICIPANTS
        )
    }

    /**
     * Joining or leaving the group changes its participants, so they are loaded again.
     */
    override fun onGroupSubscribeChanged() {
        reloadAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, and a null unpacked list adds nothing.
        if (requestCode == REQUEST_ADD_PARTICIPANTS && resultCode == Activity.RESULT_OK) {
            AddParticipantActivity.unpackAddedParticipants(data)?.let { presenter.addParticipants(it) }
        }
    }

    /**
     * The presenter lives with the fragment, not with its view, so it is stopped in onDestroy,
     * matching its creation in onCreate.
     */
    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }
}

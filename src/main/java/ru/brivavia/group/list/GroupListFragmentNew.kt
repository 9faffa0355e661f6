/*
 * Shows a paged, refreshable list of groups and acts on the group the user picks in one of four
 * modes chosen by the fragment arguments: open it, hand it back as a publish target, repost a post
 * into it, or share content into it. Companion factories build the argument bundle, and onCreate
 * reads it to set up the row delegates and the presenter, while checkForSharing copies any shared
 * content onto the presenter. The presenter calls back through the View methods, which update the
 * adapter or launch activities whose results come back through onActivityResult. When
 * EXTRA_DISPLAY_SEARCH is present the fragment runs embedded: it skips the toolbar search view,
 * paging listener and menu, and leaves refreshing to the host SearchActivity. The presenter is
 * created in onCreate and must exist before onViewCreated, which calls into it.
 */
package ru.brivavia.group.list

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.amplitude.api.Amplitude
import com.search.material.library.MaterialSearchView
import kotlinx.android.synthetic.main.fragment_groups_new.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.BaseSearchListener
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.OnBackPressedListener
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.pagination.LoadMoreDelegate
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.group.GroupActivity
import ru.brivavia.group.modify.ModifyGroupActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.search.SearchActivity
import ru.brivavia.publications.post.EditPostActivity
import timber.log.Timber

/**
 * Both the presenter and the list rows call back into this fragment, through the View and Callback
 * interfaces. tvErrorMessage, viewCrossFadeAnimator and mainView are overrides the implemented
 * interfaces require, and showError writes tvErrorMessage before switching to the error state.
 */
class GroupListFragmentNew : BaseFragment(), LoadState, GroupListPresenterNew.View, GroupDelegate.Callback, BaseSearchListener.SearchEventListener, OnBackPressedListener {

    private lateinit var presenter: GroupListPresenterNew
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    /**
     * Built with the fragment. Because retainInstance is set, it keeps its items across
     * configuration changes, and onViewCreated checks whether it is empty to decide whether to
     * load at all.
     */
    private val adapter = DelegationAdapter()

    private lateinit var searchView: MaterialSearchView
    private lateinit var searchViewAdapter: SearchViewAdapter
    /**
     * True unless the arguments contain EXTRA_DISPLAY_SEARCH. It is recomputed in onViewCreated
     * and decides whether the search view, paging, menu, back handling and the local refresh path
     * are used.
     */
    var isNotForSearch = true

    /**
     * Holds the last trimmed query, so doSearch can skip a repeated non-submit query.
     */
    private var lastSearchQuery: String = ""
    private var progressDialog: ProgressDialog? = null
    /**
     * Stays -1 unless EXTRA_POST_ID is given. Only forRepostInGroup sets that key, and
     * repostInGroup passes the value on.
     */
    private var postId = -1L
    /**
     * Assigned in initRecyclerView. reloadData and onLoadGroupsSuccess use it, so they must not
     * run before the view has been set up.
     */
    private lateinit var paginationListener: InfiniteScrollListener

    override val mainView: View
        get() = srlPublications

    /**
     * Checks the mode keys in a fixed order and the first key present wins. Only presence counts,
     * not the stored value. Each companion factory puts exactly one of these keys, and a bundle
     * with none of them makes onCreate throw IllegalArgumentException.
     */
    private fun prepareGroupClickType(): GroupListPresenterNew.GroupClickType {
        return when {
            arguments!!.containsKey(EXTRA_IS_FOR_OPEN_GROUP) -> GroupListPresenterNew.GroupClickType.NEED_OPEN_GROUP
            arguments!!.containsKey(EXTRA_IS_FOR_PUBLISH_IN_GROUP) -> GroupListPresenterNew.GroupClickType.NEED_PUBLISH_IN_GROUP
            arguments!!.containsKey(EXTRA_IS_FOR_REPOST_IN_GROUP) -> GroupListPresenterNew.GroupClickType.NEED_REPOST_IN_GROUP
            arguments!!.containsKey(EXTRA_IS_FOR_SHARE_IN_GROUP) -> GroupListPresenterNew.GroupClickType.NEED_SHARE_IN_GROUP
            else -> {
                throw IllegalArgumentException("wrong GroupClickType")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment, presenter and adapter survive configuration changes, so onCreate runs once
        // while onViewCreated runs again for each new view.
        retainInstance = true
        setHasOptionsMenu(true)
        // The third delegate flag is true in every mode except open-group. The fourth is true only
        // when the fragment is embedded in search.
        adapter.delegatesManager
                .addDelegate(GroupDelegate(context!!, this, !arguments!!.containsKey(EXTRA_IS_FOR_OPEN_GROUP), arguments!!.containsKey(EXTRA_DISPLAY_SEARCH)))
                .addDelegate(LoadMoreDelegate())
        if (arguments!!.containsKey(EXTRA_POST_ID)) {
            postId = arguments!!.getLong(EXTRA_POST_ID)
        }
        // Stays 0 unless EXTRA_DISPLAY_OTHER_DUDE_GROUPS is set; forOpenGroupOfUser puts both that
        // key and EXTRA_USER_ID.
        val userId: Long = if(arguments!!.containsKey(EXTRA_DISPLAY_OTHER_DUDE_GROUPS)) arguments!!.getLong(EXTRA_USER_ID) else 0L

        // Only forPublishInGroup sets this to true.
        val onlyAdmin = arguments!!.getBoolean(GroupListFragmentNew.EXTRA_ONLY_ADMIN, false)
        act.setOnBackPressedListener(this)
        // An absent EXTRA_MY_GROUPS reads as false. For example, forOpenGroupOfUser and
        // forOpenGroupForSearch never put it, so the presenter gets false for those modes.
        presenter = GroupListPresenterNew(this,
                prepareGroupClickType(),
                Injection.provideLoadAllGroups(activity!!),
                Injection.provideLoadMyGroups(context!!),
                Injection.provideGetGroups(context!!),
                Injection.provideChangeJoinGroup(activity!!),
                Injection.provideGroupAutoComplete(activity!!),
                arguments!!.getBoolean(EXTRA_MY_GROUPS),
                userId,
                onlyAdmin,
                Injection.uiScheduler)
        // Must follow the presenter assignment, because it writes into presenter fields.
        checkForSharing()
    }

    fun showSearch() {
        switchToSearch()
    }

    /**
     * Warms the image cache for the URLs the presenter passes, using the recycler's context.
     */
    override fun prefetch(urls: List<String>) {
        ImageLoader.prefetch(rvGroups.context, urls)
    }

    /**
     * A key that is absent leaves its presenter field null, so only the content kind the factory
     * supplied is non-null. shareInGroup then picks the first non-null field in its own order.
     */
    private fun checkForSharing() {
        presenter.documentContent = arguments!!.getParcelable(EXTRA_PUBLISH_DOCUMENT)
        presenter.multipleDocumentContent = arguments!!.getParcelableArrayList(EXTRA_PUBLISH_DOCUMENTS)

        presenter.imageContent = arguments!!.getParcelable(EXTRA_PUBLISH_IMAGE)
        presenter.multipleImageContent = arguments!!.getParcelableArrayList(EXTRA_PUBLISH_IMAGES)

        presenter.textPlainContent = arguments!!.getString(EXTRA_PUBLISH_TEXT)

        presenter.videoContent = arguments!!.getParcelable(EXTRA_PUBLISH_VIDEO)
        presenter.multipleVideoContent = arguments!!.getParcelableArrayList(EXTRA_PUBLISH_VIDEOS)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_groups_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recomputed for every new view instead of being carried over from the retained instance.
        isNotForSearch = arguments == null || !arguments!!.containsKey(EXTRA_DISPLAY_SEARCH)
        if (isNotForSearch) {
            // The host activity must implement MaterialSearchViewProviderNew, or the cast throws.
            // This only happens outside embedded mode, so searchView stays uninitialised when the
            // fragment is embedded.
            searchView = (activity as MaterialSearchViewProviderNew).getMaterialSearchView()
            setupSearchView()

            presenter.setGroupState()
        }
        initCrossFadeAnimator()
        addLoadAndErrorViews(context!!, R.string.screen_not_found_groups)
        initRecyclerView()
        // The adapter is empty on the first view or after an empty load. With a retained instance
        // that still holds items, nothing is reloaded after rotation and the list stays as it was.
        if (adapter.isEmpty) {
            switchToLoad(true)
            if (isNotForSearch) {
                presenter.start()
            } else {
                // In embedded mode no load starts here, and the view is switched to its search
                // state instead.
                switchToSearch(true)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the create item is handled here. Returning false lets other handlers process any
        // other item.
        if (item.itemId == R.id.action_create) {
            Amplitude.getInstance().logEvent("GroupList: clicked on FAB")
            startActivityForResult(ModifyGroupActivity.create(context!!), REQUEST_ADD_GROUP)
            return true
        }
        return false
    }

    /**
     * When embedded, back goes straight to the activity. Otherwise the first back closes an open
     * search view and the next one leaves the screen.
     */
    override fun onBackPressed() {
        if (!isNotForSearch) {
            act.makeBackPressed()
            return
        } else {
            val state: Boolean = searchView.isSearchOpen
            if (state) searchView.closeSearch()
            else if (!state) act.makeBackPressed()
        }
    }

    private fun setupSearchView() {
        searchView.visibility = View.VISIBLE
        // The suggestion adapter reports a position, and the click goes through onGroupClick, the
        // same path as a list row click.
        searchViewAdapter = SearchViewAdapter(context!!) { onGroupClick(searchViewAdapter.getItem(it) as GroupViewModel) }
        searchView.setAdapter(searchViewAdapter)
        searchView.setOnQueryTextListener(BaseSearchListener(this))
        searchView.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {

            }

            override fun onVoiceClicked() {
                Amplitude.getInstance().logEvent("GroupList: searching with voice")
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.hint_prompt))
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                // onActivityResult handles request code 9999 by putting the first recognised
                // phrase into the search query.
                startActivityForResult(intent, 9999)
            }

            override fun onSearchViewClosed() {
            }
        })
    }

    private fun onGroupClick(group: GroupViewModel) {
        Amplitude.getInstance().logEvent("GroupList: clicked on group")
        presenter.onGroupClick(group)
    }

    /**
     * Uses REQUEST_OPEN_GROUP so that, when the group screen reports the group as removed, the
     * list reloads.
     */
    override fun goToGroup(groupId: Long) {
        startActivityForResult(GroupActivity.createIntent(activity!!, groupId), REQUEST_OPEN_GROUP)
    }


    /**
     * Hands the chosen group's id and title back to the caller as the activity result under these
     * keys and closes the screen, with no intermediate editor.
     */
    override fun publishInGroup(group: GroupViewModel) {
        Amplitude.getInstance().logEvent("GroupList: clicked on publish")
        activity?.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("extra.GROUP_ID", group.id)
            putExtra("extra.GROUP_NAME", group.title)
        })
        activity?.finish()
    }

    override fun repostInGroup(group: GroupViewModel) {
        Amplitude.getInstance().logEvent("GroupList: clicked on repost")
        // Passes the postId from the arguments. On RESULT_OK onActivityResult also finishes the
        // host.
        startActivityForResult(EditPostActivity.sharePost(context!!, postId, group.id, group.title), REQUEST_REPOST)
    }

    override fun shareInGroup(group: GroupViewModel) {
        Amplitude.getInstance().logEvent("GroupList: clicked on share")
        // Fixed priority: text, image, images, video, videos, document, documents, and otherwise
        // an empty post. For example, if both text and an image were present, text would win; each
        // share factory supplies only one.
        val intent = when {
            presenter.textPlainContent != null -> EditPostActivity.shareText(context!!, group.id, group.title, presenter.textPlainContent!!)
            presenter.imageContent != null -> EditPostActivity.shareImage(context!!, group.id, group.title, presenter.imageContent!!)
            presenter.multipleImageContent != null -> EditPostActivity.shareImages(context!!, group.id, group.title, presenter.multipleImageContent!!)
            presenter.videoContent != null -> EditPostActivity.shareVideo(context!!, group.id, group.title, presenter.videoContent!!)
            presenter.multipleVideoContent != null -> EditPostActivity.shareVideos(context!!, group.id, group.title, presenter.multipleVideoContent!!)
            presenter.documentContent != null -> EditPostActivity.shareDocument(context!!, group.id, group.title, presenter.documentContent!!)
            presenter.multipleDocumentContent != null -> EditPostActivity.shareDocuments(context!!, group.id, group.title, presenter.multipleDocumentContent!!)
            else -> EditPostActivity.createPost(context!!, group.id, group.title, null)
        }
        startActivityForResult(intent, REQUEST_NEW_POST)
    }


    /**
     * Any non-OK result is ignored entirely, including a cancelled voice search.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_EDIT_GROUP, REQUEST_ADD_GROUP -> reloadData()
            REQUEST_OPEN_GROUP -> {
                // In embedded mode a returning group screen causes no reload here.
                if (!isNotForSearch) {
                    return
                }
                val groupRemoved = GroupActivity.unpackGroupRemoved(data)
                if (groupRemoved != null) reloadData()
            }
            REQUEST_NEW_POST -> {
                // Only sets the result and does not finish, so the user stays on the list. A
                // repost, by contrast, finishes the host.
                activity!!.setResult(Activity.RESULT_OK)
            }
            REQUEST_REPOST -> {
                activity!!.setResult(Activity.RESULT_OK)
                activity!!.finish()
            }
            9999 -> {
                val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // Takes the first recognition result, ignores it when blank, and sets it as the
                // query without submitting it.
                if (result != null && result.size > 0) {
                    if (!TextUtils.isEmpty(result[0])) {
                        searchView.setQuery(result[0], false)
                    }
                }
            }
        }
    }

    /**
     * The comparison uses the trimmed text but the presenter gets the raw query. For example,
     * after "abc", typing "abc " is skipped unless it is submitted. Progress is hidden by the
     * callback and again in onAutoCompleteGroupLoaded.
     */
    override fun doSearch(query: String, isSubmit: Boolean) {
        Amplitude.getInstance().logEvent("GroupList: searching")
        if (isSubmit) {
            searchView.clearFocus()
        }
        if (query.trim() == lastSearchQuery && !isSubmit) return
        lastSearchQuery = query.trim()
        searchView.showProgress()
        presenter.groupAutoComplete(query) { searchView.hideProgress() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Embedded mode shows no menu, and the early return also keeps this method from touching
        // searchView, which is never set in that mode.
        if (!isNotForSearch) return
        inflater.inflate(R.menu.group_list_menu, menu)
        val item = menu.findItem(R.id.action_menu_search)
        searchView.setMenuItem(item)
        // The create action stays visible only in open-group mode.
        if (!arguments!!.containsKey(EXTRA_IS_FOR_OPEN_GROUP)) {
            menu.findItem(R.id.action_create).isVisible = false
        }
    }

    private fun initRecyclerView() {
        rvGroups.layoutManager = LinearLayoutManager(context)
        rvGroups.adapter = adapter
        Timber.i("Haha hello everyone")
        // On reaching the end, the listener shows its footer indicator and asks the presenter for
        // the next batch with the value it supplies.
        paginationListener = InfiniteScrollListener(
                rvGroups, adapter,
                onLoadMore = {
                    paginationListener.showProgressIndicator()
                    presenter.loadGroups(it, false)
                })
        // Scroll paging is attached only outside embedded mode.
        if (isNotForSearch) rvGroups.addOnScrollListener(paginationListener)
        srlPublications.setColorSchemeResources(R.color.accent)
        // Outside embedded mode a pull reloads through the presenter, and in embedded mode the
        // host activity, which must be a SearchActivity, does the refresh.
        srlPublications.setOnRefreshListener {
            if (isNotForSearch) {
                switchToLoad(true)
                presenter.reloadGroups(false)
            } else if (!isNotForSearch) {
                (activity!! as SearchActivity).refresh()
            }
        }
    }

    /**
     * Clears the items and resets paging before asking for fresh data, so scroll paging starts
     * over with the emptied list.
     */
    private fun reloadData() {
        Timber.i("Reloading data")
        adapter.clear()
        paginationListener.resetState()
        switchToLoad(false)
        presenter.reloadGroups(true)
    }

    override fun showProgress() {
        // Shows an indeterminate dialog that cannot be cancelled. The reference is kept so
        // hideProgress can dismiss it, and hideProgress does nothing when no dialog is showing.
        progressDialog = ProgressDialog.show(context, null, getString(R.string.data_loading_message), true, false)
    }

    override fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Replaces the whole list and shows the empty state when the new list has no items.
     */
    fun onGroupsAdd(groups: List<GroupViewModel>) {
        srlPublications.isRefreshing = false
        adapter.clear()
        adapter.addAll(groups)
        Timber.i("Groups size: ${adapter.items.size}")
        if (adapter.items.isEmpty()) {
            switchToEmpty(true)
            Timber.i("Switched to empty")
        } else if (!adapter.items.isEmpty()) {
            switchToMain(true)
        }

    }

    /**
     * With isErase false, the loaded groups are merged into the current list. For example, with
     * ids [1,2,3] shown and [2,4] loaded, 2 is replaced at index 1 and 4 is appended, giving
     * [1,2',3,4]. With isErase true the list is replaced outright.
     */
    override fun onLoadGroupsSuccess(groups: List<GroupViewModel>, isErase: Boolean) {
        Timber.i("Groups: $groups")
        Timber.i("Setting groups")
        Timber.i("Is erasing: $isErase")
        paginationListener.hideProgressIndicator()
        if (!isErase) {
            // Groups already in the list are replaced in place, the rest are appended
            val itemIds = adapter.items.map { (it as GroupViewModel).id }
            val (rightItems, wrongItems) = groups.partition { itemIds.contains(it.id) }
            // The indices come from the snapshot taken before any changes, and they stay valid
            // because replace keeps the list size unchanged.
            rightItems.forEach { adapter.replace(it, itemIds.indexOf(it.id)) }
            Timber.i("Adding groups count: ${wrongItems.size}")
            adapter.addAll(wrongItems)
        } else {
            adapter.clear()
            adapter.addAll(groups)
            Timber.i("Erasing groups: $groups")
        }
        // Redraws everything once after the merge, then stops the refresh spinner and shows the
        // list.
        adapter.notifyDataSetChanged()
        srlPublications.isRefreshing = false
        switchToMain()
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun reloadAction() {
        reloadData()
    }

    /**
     * Resolves the row through the adapter and continues on the same path as a search suggestion
     * click.
     */
    override fun onItemClick(adapterPosition: Int) {
        Amplitude.getInstance().logEvent("GroupList: clicked on item")
        onGroupClick(adapter.getItem(adapterPosition) as GroupViewModel)
    }


    override fun onMenuClick(adapterPosition: Int) {
        val group = adapter.getItem(adapterPosition) as GroupViewModel
        val groupId = group.id
        // A member who cannot post is taken to the group, and a non-member joins it. A member who
        // can post gets no action from this method.
        if (group.isJoinedByCurrentUser and !group.ableToCreatePost) {
            goToGroup(groupId)
        } else if (!group.isJoinedByCurrentUser) {
            joinGroup(groupId, group.alias)
        }
    }

    /**
     * Scans linearly, skips items that are not groups, and returns the first index with a matching
     * id, or -1 when none matches.
     */
    private fun findGroupIndex(groupId: Long): Int {
        var position = -1
        var i = 0
        for (item in adapter.items) {
            if (item is GroupViewModel && item.id == groupId) {
                position = i
                break
            }
            i++
        }
        if (position >= 0) return position
        return -1
    }

    /**
     * Flips only the membership flag on a copy placed at the same position. An id no longer in the
     * list is ignored.
     */
    override fun onLeavedGroup(groupId: Long) {
        val groupPosition = findGroupIndex(groupId)
        if (groupPosition >= 0) {
            val groupVm = adapter.getItem(groupPosition) as GroupViewModel
            adapter.replace(groupVm.copy(isJoinedByCurrentUser = false), groupPosition)
        }
    }

    /**
     * Works like onLeavedGroup but sets the flag to true.
     */
    override fun onJoinedGroup(groupId: Long) {
        val groupPosition = findGroupIndex(groupId)

        if (groupPosition >= 0) {
            val groupVm = adapter.getItem(groupPosition) as GroupViewModel
            adapter.replace(groupVm.copy(isJoinedByCurrentUser = true), groupPosition)
        }
    }

    /**
     * Asks the presenter to join only while the group is still in the list. The row is updated
     * later, when the presenter calls onJoinedGroup.
     */
    private fun joinGroup(groupId: Long, alias: String) {
        Amplitude.getInstance().logEvent("GroupList: joined group")
        val groupPosition = findGroupIndex(groupId)
        if (groupPosition >= 0) {
            presenter.joinGroup(groupId, alias)
        }
    }


    /**
     * Replaces the suggestions for this text and stops the search progress indicator.
     */
    override fun onAutoCompleteGroupLoaded(searchText: String, groups: List<GroupViewModel>) {
        searchViewAdapter.replaceAll(searchText, groups)
        searchView.hideProgress()
        searchView.update()
    }

    override fun showGroupNotFound(message: String?) {
        // A null message shows nothing.
        if (message != null) {
            runAction { AlertDialog.Builder(context).setMessage(message).show() }
        }
    }

    companion object {
        /**
         * Mode keys. Only whether a key is present matters, and prepareGroupClickType and onCreate
         * read them.
         */
        private const val EXTRA_IS_FOR_OPEN_GROUP = "ru.cherkizovo.extra.IS_FOR_OPEN_GROUP"
        private const val EXTRA_IS_FOR_PUBLISH_IN_GROUP = "ru.cherkizovo.extra.IS_FOR_PUBLISH_IN_GROUP"
        private const val EXTRA_IS_FOR_REPOST_IN_GROUP = "ru.cherkizovo.extra.IS_FOR_REPOST_IN_GROUP"
        private const val EXTRA_IS_FOR_SHARE_IN_GROUP = "EXTRA_IS_FOR_SHARE_IN_GROUP"

        private const val EXTRA_MY_GROUPS = "EXTRA_MY_GROUPS"
        const val EXTRA_ONLY_ADMIN = "EXTRA_ONLY_ADMIN"
        private const val EXTRA_POST_ID = "ru.cherkizovo.extra.POST_ID"
        const val EXTRA_DISPLAY_SEARCH = "EXTRA_DISPLAY_SEARCH"
        const val EXTRA_DISPLAY_OTHER_DUDE_GROUPS = "EXTRA_DISPLAY_OTHER_DUDE_GROUPS"
        const val EXTRA_USER_ID = "EXTRA_USER_ID"

        const val EXTRA_PUBLISH_IMAGE = "EXTRA_PUBLISH_IMAGE"
        const val EXTRA_PUBLISH_VIDEO = "EXTRA_PUBLISH_VIDEO"
        const val EXTRA_PUBLISH_TEXT = "EXTRA_PUBLISH_TEXT"
        const val EXTRA_PUBLISH_DOCUMENT = "EXTRA_PUBLISH_DOCUMENT"
        const val EXTRA_PUBLISH_IMAGES = "EXTRA_PUBLISH_IMAGES"
        const val EXTRA_PUBLISH_VIDEOS = "EXTRA_PUBLISH_VIDEOS"
        const val EXTRA_PUBLISH_DOCUMENTS = "EXTRA_PUBLISH_DOCUMENTS"

        /**
         * Request codes for the activities started here. They are all distinct, and the voice
         * search uses 9999.
         */
        private const val REQUEST_EDIT_GROUP = 1
        const val REQUEST_OPEN_GROUP = 300
        private const val REQUEST_NEW_POST = 100
        private const val REQUEST_REPOST = 400
        private const val REQUEST_ADD_GROUP = 200

        /**
         * Each factory puts exactly one mode key. In this one, EXTRA_MY_GROUPS is true, so the
         * presenter gets the current user's groups flag.
         */
        fun forOpenGroupFromMy(): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_OPEN_GROUP, true)
                putBoolean(EXTRA_MY_GROUPS, true)
            }
            return fragment
        }

        /**
         * Embedded mode for the search screen. EXTRA_MY_GROUPS is absent here and reads as false.
         */
        fun forOpenGroupForSearch(): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_OPEN_GROUP, true)
                putBoolean(EXTRA_DISPLAY_SEARCH, true)
            }
            return fragment
        }

        /**
         * Explicitly sets EXTRA_MY_GROUPS to false, which gives the same flag value as leaving it
         * out.
         */
        fun forOpenGroupFromAll(): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_OPEN_GROUP, true)
                putBoolean(EXTRA_MY_GROUPS, false)
            }
            return fragment
        }

        /**
         * Sets the other-user flag together with the id, because onCreate reads EXTRA_USER_ID only
         * when that flag is present.
         */
        fun forOpenGroupOfUser(userId: Long): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_OPEN_GROUP, true)
                putBoolean(EXTRA_DISPLAY_OTHER_DUDE_GROUPS, true)
                putLong(EXTRA_USER_ID, userId)
            }
            return fragment
        }

        /**
         * The only factory that sets EXTRA_ONLY_ADMIN, and the selected group is returned as the
         * activity result.
         */
        fun forPublishInGroup(): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for publishing")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_PUBLISH_IN_GROUP, true)
                putBoolean(EXTRA_MY_GROUPS, true)
                putBoolean(EXTRA_ONLY_ADMIN, true)
            }
            return fragment
        }

        /**
         * The post id travels in the arguments to repostInGroup, and repostInGroup passes it to
         * EditPostActivity.sharePost.
         */
        fun forRepostInGroup(postId: Long): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for repost")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_REPOST_IN_GROUP, true)
                putLong(EXTRA_POST_ID, postId)
                putBoolean(EXTRA_MY_GROUPS, true)
            }
            return fragment
        }

        /**
         * Every share factory uses the share mode with EXTRA_MY_GROUPS set to true and one content
         * key, which shareInGroup later turns into an editor intent.
         */
        fun forPublishInGroupImage(parcelable: Parcelable): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for publishing image")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_SHARE_IN_GROUP, true)
                putBoolean(EXTRA_MY_GROUPS, true)
                putParcelable(EXTRA_PUBLISH_IMAGE, parcelable)
            }
            return fragment
        }

        fun forPublishInGroupVideo(parcelable: Parcelable): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for publishing video")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_SHARE_IN_GROUP, true)
                putParcelable(EXTRA_PUBLISH_VIDEO, parcelable)
                putBoolean(EXTRA_MY_GROUPS, true)
            }
            return fragment
        }

        fun forPublishInGroupDocument(parcelable: Parcelable): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for publishing document")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_SHARE_IN_GROUP, true)
                putParcelable(EXTRA_PUBLISH_DOCUMENT, parcelable)
                putBoolean(EXTRA_MY_GROUPS, true)
            }
            return fragment
        }

        /**
         * The list variants store an ArrayList under the plural keys, which checkForSharing reads
         * with getParcelableArrayList.
         */
        fun forPublishInGroupImages(parcelable: ArrayList<Parcelable>): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for publishing images")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_SHARE_IN_GROUP, true)
                putParcelableArrayList(EXTRA_PUBLISH_IMAGES, parcelable)
                putBoolean(EXTRA_MY_GROUPS, true)
            }
            return fragment
        }

        fun forPublishInGroupVideos(parcelable: ArrayList<Parcelable>): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for publishing videos")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_SHARE_IN_GROUP, true)
                putParcelableArrayList(EXTRA_PUBLISH_VIDEOS, parcelable)
                putBoolean(EXTRA_MY_GROUPS, true)
            }
            return fragment
        }

        fun forPublishInGroupDocuments(parcelable: ArrayList<Parcelable>): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for publishing documents")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_SHARE_IN_GROUP, true)
                putParcelableArrayList(EXTRA_PUBLISH_DOCUMENTS, parcelable)
                putBoolean(EXTRA_MY_GROUPS, true)
            }
            return fragment
        }

        /**
         * Text has the highest priority in shareInGroup.
         */
        fun forPublishInGroupText(text: String): GroupListFragmentNew {
            val fragment = GroupListFragmentNew()
            Amplitude.getInstance().logEvent("Opened GroupList for publishing text")
            fragment.arguments = Bundle().apply {
                putBoolean(EXTRA_IS_FOR_SHARE_IN_GROUP, true)
                putString(EXTRA_PUBLISH_TEXT, text)
                putBoolean(EXTRA_MY_GROUPS, true)
            }
            return fragment
        }
    }
}

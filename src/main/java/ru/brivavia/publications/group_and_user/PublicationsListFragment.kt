/*
 * Shows a paginated list of publications for a user, a group, a topic label, the news feed or a
 * search host, chosen by which factory built the fragment. onViewCreated reads the arguments,
 * builds the adapter and RecyclerView, then creates and starts the presenter. The presenter
 * reports back through the View callbacks (onStartDataLoaded, showMorePublications, changePost,
 * changePoll, onPublicationDeleted), and each of these edits the DelegationAdapter. Row clicks
 * from PublicationDelegate are resolved by adapter position to a Post, then either open another
 * screen or go to the presenter. Activity results keep edited, deleted and newly shared posts in
 * sync, and search mode drops pagination and hands refresh to the hosting SearchActivity.
 */
package ru.brivavia.publications.group_and_user

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.fragment_publications_list.view.*

import org.jetbrains.anko.toast

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.FabClickListener
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.pagination.LoadMoreDelegate
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.chat.share.ShareActivity
import ru.brivavia.complaint.ComplaintActivity
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.deeplinks.DeeplinksActivity
import ru.brivavia.domain.group.Group
import ru.brivavia.domain.group.isAbleToPostAnything
import ru.brivavia.domain.group.isAbleToPostOrdinaryStuff
import ru.brivavia.domain.publications.AttachedWikiesShort
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.users.User
import ru.brivavia.fullscreenimage.FullScreenActivity
import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.group.GroupActivity
import ru.brivavia.group.docs.wiki.WikiActivity
import ru.brivavia.group.list.GroupsListActivity
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.search.SearchActivity
import ru.brivavia.publications.AttachmentRouter
import ru.brivavia.publications.MainPublicationsListFragment
import ru.brivavia.publications.PollOptionsManager
import ru.brivavia.publications.delegates.PublicationDelegate
import ru.brivavia.publications.poll.details.PollDetailsActivity
import ru.brivavia.publications.post.EditPostActivity
import ru.brivavia.publications.publication.EventToCalendarIntentCreator
import ru.brivavia.publications.publication.PublicationActivity
import ru.brivavia.user.list.UserListActivity
import ru.brivavia.user.profile.UserProfileActivity
import ru.brivavia.user.profile.delegates.UserInfo
import ru.brivavia.user.profile.delegates.UserInfoDelegate
import ru.brivavia.user.profile.delegates.toUserInfo
import ru.brivavia.user.reward.RewardInfoActivity
import ru.brivavia.utils.helpers.ItemDividerDecorator

import timber.log.Timber

/**
 * The annotation makes PermissionsDispatcher generate downloadFileWithPermissionCheck and the
 * two-argument onRequestPermissionsResult used below. Through them, downloadFile runs only once
 * write-storage permission is granted.
 */
@RuntimePermissions
class PublicationsListFragment : BaseFragment(),
                                 LoadState,
                                 PublicationsListPresenter.View,
                                 PublicationDelegate.Callback,
                                 PublicationDelegate.ListCallback,
                                 FabClickListener,
                                 UserInfoDelegate.Callback {

    /**
     * Argument keys are shared by the factories and onViewCreated. The request codes let
     * onActivityResult tell which launched screen returned.
     */
    companion object {
        private val EXTRA_GROUP_ID = "ru.cherkizovo.extra.GROUP_ID"
        private val EXTRA_LABEL = "ru.cherkizovo.extra.LABEL"
        private val EXTRA_NEED_HIDE = "ru.cherkizovo.extra.NEED_HIDE"
        private val EXTRA_USER_ID = "ru.cherkizovo.extra.USER_ID"
        private val EXTRA_IS_NEWS = "ru.cherkizovo.extra.IS_NEWS"
        private val EXTRA_USER_INFO = "extra.USER_INFO"
        private val EXTRA_FOR_SEARCH = "EXTRA_FOR_SEARCH"
        private val VIEW_STATE_IS_PRIVATE_GROUP = "state_is_private_group"
        private val REQUEST_PUBLICATION = 99
        private val REQUEST_NEW_POST = 100
        private val REQUEST_EDIT_POST = 200
        private val REQUEST_SHARE_POST = 300

        /**
         * The user info travels as its toString() text, and onViewCreated parses it back with
         * toUserInfo to become the header row.
         */
        fun ofUser(userId: Long, userInfo: UserInfo): PublicationsListFragment {
            val res = PublicationsListFragment()
            val arguments = Bundle()
            arguments.putLong(EXTRA_USER_ID, userId)
            arguments.putString(EXTRA_USER_INFO,userInfo.toString())
            res.arguments = arguments
            return res
        }

        /**
         * Only the presence of the key matters, so the stored value is never read.
         */
        fun ofSearch(): PublicationsListFragment {
            val res = PublicationsListFragment()
            val arguments = Bundle()
            arguments.putString(EXTRA_FOR_SEARCH, EXTRA_FOR_SEARCH)
            res.arguments = arguments
            return res
        }

        /**
         * When hideFragment is true, the private-group state is shown in place of loading.
         */
        fun ofGroup(groupId: Long, label: String?, hideFragment: Boolean): PublicationsListFragment {
            val res = PublicationsListFragment()
            val arguments = Bundle()
            arguments.putLong(EXTRA_GROUP_ID, groupId)
            arguments.putString(EXTRA_LABEL, label)
            arguments.putBoolean(EXTRA_NEED_HIDE, hideFragment)
            res.arguments = arguments
            return res
        }

        /**
         * With only a label set, onViewCreated leaves userId and groupId null and keeps the label
         * for the presenter.
         */
        fun ofLabel(label: String): PublicationsListFragment {
            val res = PublicationsListFragment()
            val arguments = Bundle()
            arguments.putString(EXTRA_LABEL, label)
            res.arguments = arguments
            return res
        }

        /**
         * Sets the news flag, which onViewCreated checks only when there is no user id, group id
         * or label.
         */
        fun ofNews(): PublicationsListFragment {
            val res = PublicationsListFragment()
            val arguments = Bundle()
            arguments.putBoolean(EXTRA_IS_NEWS, true)
            res.arguments = arguments
            return res
        }
    }

    /**
     * This is false only when the search key is present. It decides whether pagination and
     * LoadMoreDelegate exist, where pull-to-refresh goes, and whether reloadAction does anything.
     */
    var isNotForSearch = true
    /**
     * Only one mode is filled from the arguments: user id wins over group id, then label, then
     * news.
     */
    private var userId: Long? = null
    private var userInfo: UserInfo? = null
    private var groupId: Long? = null
    private var label: String? = null
    private var isNews: Boolean = false
    /**
     * Created in onViewCreated when the adapter is empty, and stopped in onDestroyView.
     */
    private lateinit var presenter: PublicationsListPresenter
    private lateinit var adapter: DelegationAdapter
    private var progressDialog: ProgressDialog? = null
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    private lateinit var attachmentRouter: AttachmentRouter
    private lateinit var paginationListener: InfiniteScrollListener
    private lateinit var publicationsDelegate: PublicationDelegate
    lateinit var settings:NetworkSettings

    /**
     * Dereferences the fragment view, so it is valid only between onCreateView and onDestroyView.
     */
    override val mainView: View get() = view!!.vgRoot

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_publications_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance, and with it these fields, is kept across configuration changes,
        // while its views are rebuilt each time.
        retainInstance = true

        // Sends file downloads through the generated permission wrapper rather than calling
        // downloadFile directly.
        attachmentRouter = AttachmentRouter { _, attachment -> downloadFileWithPermissionCheck(attachment) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.srlPublications.setColorSchemeResources(R.color.accent)

        initCrossFadeAnimator()
        addLoadAndErrorViews(activity!!, R.string.screen_not_found_publications)
        // The private-group view must be registered as a state before switchTo can select it.
        viewCrossFadeAnimator.addState(VIEW_STATE_IS_PRIVATE_GROUP, view.vgPrivateState)
        val arguments = arguments

        // Missing arguments count as non-search mode.
        isNotForSearch = !(arguments?.containsKey(EXTRA_FOR_SEARCH)?:false)
        val needHide: Boolean
        // needHide is a val that each branch assigns exactly once. Only the group mode can set it
        // to true.
        if (arguments != null) {
            if (arguments.containsKey(EXTRA_USER_ID)) {
                userId = arguments.getLong(EXTRA_USER_ID)
                userInfo = arguments.getString(EXTRA_USER_INFO)?.let { toUserInfo(it) }
                needHide = false
            } else if (arguments.containsKey(EXTRA_GROUP_ID)) {
                groupId = arguments.getLong(EXTRA_GROUP_ID)
                label = arguments.getString(EXTRA_LABEL)
                needHide = arguments.getBoolean(EXTRA_NEED_HIDE)
            } else {
                needHide = false
                if (arguments.containsKey(EXTRA_LABEL)) {
                    label = arguments.getString(EXTRA_LABEL)
                } else if (arguments.containsKey(EXTRA_IS_NEWS)) {
                    isNews = true
                }
            }
        } else {
            needHide = false
        }

        // These calls must follow argument parsing. PublicationDelegate reads whether groupId is
        // set, and isNotForSearch decides whether LoadMoreDelegate and the scroll listener are
        // added.
        initRVOnCreate()
        initRVOnViewCreated(isNotForSearch)

        view.srlPublications.run {
            // In search mode the host activity does the refresh, so the presenter is not asked to
            // reload.
            setOnRefreshListener {
                if (isNotForSearch){
                    presenter.reloadPublications()
                }else {
                    (activity!! as SearchActivity).refresh()
                }
            }
        }
        Timber.i("Is not for search: ${isNotForSearch}")
        Amplitude.getInstance().logEvent("Opened PublicationsList")
        // Must be assigned before share or the share menu build links from baseUrl.
        settings = Injection.provideNetworkSettings(context!!)
        // The presenter is only built and started while the adapter holds no items.
        if (adapter.isEmpty) {
            val getMyOfflineUser = Injection.provideGetMyOfflineUser(activity!!)
            val getUserPublications = Injection.provideGetUserPublications()
            val getGroupPublications = Injection.provideGetGroupPublications()
            val getPublicationsByTopicLabel = Injection.provideGetPublicationsByTopicLabel()
            val loadNews = Injection.provideLoadNews()
            val deletePublication = Injection.provideDeletePublication()
            val postLikeChange = Injection.providePostLikeChange()
            val changePollVote = Injection.provideChangePollVote()
            val getEditedPost = Injection.provideGetEditedPost(activity!!)
            val downloadFile = Injection.provideDownloadFile(activity!!)
            val updateVotedOptions = Injection.provideUpdateVotedOptions()
            val addOption = Injection.provideAddOption()
            val changeEventStatus = Injection.provideChangeEventAttendanceStatus()
            val uiScheduler = Injection.uiScheduler
            // The apply block copies the search flag into the presenter after construction.
            presenter = PublicationsListPresenter(this,
                    getMyOfflineUser,
                    getUserPublications,
                    getGroupPublications,
                    getPublicationsByTopicLabel,
                    loadNews,
                    deletePublication,
                    postLikeChange,
                    changePollVote,
                    getEditedPost,
                    downloadFile,
                    updateVotedOptions,
                    addOption,
                    changeEventStatus,
                    uiScheduler, userId, groupId, label, isNews).apply { isNotForSearch = this@PublicationsListFragment.isNotForSearch }

            // A private group shows its dedicated state, and the presenter is created but never
            // started.
            if (needHide) {
                switchTo(VIEW_STATE_IS_PRIVATE_GROUP)
            } else {
                switchToLoad(true)
                presenter.start()
            }
        }
      // Search mode switches to the search state after setup.
      if (!isNotForSearch){
          showSearch()
      }
    }

    /**
     * Focuses the view, then waits 200 ms before asking the input method to show the keyboard. A
     * null view does nothing.
     */
    override fun focusedCallback(view: View?) {
        Timber.i("Called focusedCallback")
        view?.requestFocus()
        view?.postDelayed({
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, 0)
        }, 200)
    }

    /**
     * Posts without poll data are ignored.
     */
    override fun onDetailsClick(position: Int) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on poll details")
        val currentPost = adapter.items[position] as Post
        val pollData = currentPost.pollData ?: return

        startActivity(PollDetailsActivity.createIntent(context!!, pollData, currentPost.id))
    }


    private fun showSearch() {
       switchToSearch()
    }


    /**
     * The row is updated locally and redrawn before the presenter sends the new status, which it
     * receives as type.string.
     */
    override fun onEventChangeType(position: Int, type: Post.EventAttendanceType) {
        val post = adapter.items[position] as Post
        val eventData = post.eventData ?: return
        eventData.attending = type
        adapter.notifyItemChanged(position)
        presenter.changeStatus(post.id, type.string)
    }

    /**
     * Builds a fresh adapter each time the view is created. Publication rows and the user info
     * header are always handled, and the load-more row only outside search.
     */
    private fun initRVOnCreate() {
        adapter = DelegationAdapter()
        this.publicationsDelegate = PublicationDelegate(activity!!,
                this,
                this,
                groupId != null,
                view!!.rvPublications)
        adapter.delegatesManager.addDelegate(publicationsDelegate)
                .addDelegate(UserInfoDelegate(activity!!,this))
        if (isNotForSearch) {
            adapter.delegatesManager.addDelegate(LoadMoreDelegate())
        }
    }

    /**
     * Forwards to the host activity's onMoreClick.
     */
    override fun infoClickListener() {
        (activity as UserProfileActivity).onMoreClick()
    }

    /**
     * Requires the user mode, because userId is force-unwrapped.
     */
    override fun subscribersClickListener() {
        startActivity(UserListActivity.openForFollowers(context!!, this@PublicationsListFragment.userId!!))

    }

    override fun userClickListener(user: UserViewModel) {
        startActivity(UserProfileActivity.createIntent(context!!, user.id))
    }

    /**
     * Produces a 10 dp gray divider with 5 dp of spacing above and below each item.
     */
    private fun createItemDivider(): ItemDividerDecorator {
        val dividerColor = ContextCompat.getColor(context!!, R.color.gray_divider)
        val outRect = Rect(0, DimensionUtils.getDp(5f), 0, DimensionUtils.getDp(5f))
        val height = DimensionUtils.getDp(10f)
        return ItemDividerDecorator(dividerColor, height, outRect)
    }

    /**
     * With change animations off, notifyItemChanged rebinds a row in place without the cross-fade.
     */
    private fun initRVOnViewCreated(isNotForSearch: Boolean) {
        view!!.rvPublications.run {
            layoutManager = LinearLayoutManager(activity)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        view!!.rvPublications.addItemDecoration(createItemDivider())
        view!!.rvPublications.adapter = adapter
        if (isNotForSearch) {
            // Pages load only once at least one Post is in the list, so a list holding only the
            // user info header never asks for more. The progress row is shown before the request.
            paginationListener = InfiniteScrollListener(view!!.rvPublications, adapter) {
                val items = adapter.items
                val message = items.lastOrNull { item -> item is Post }
                if (message != null) {
                    paginationListener.showProgressIndicator()
                    presenter.loadMorePublications()
                }
            }
            view!!.rvPublications.addOnScrollListener(paginationListener)
        }
    }

    override fun onVoteButtonClick(position: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on voting button")
        val post = adapter.items[position] as Post
        presenter.onVoteButtonClick(post, position)
    }

    /**
     * Banner posts do not open the publication screen.
     */
    override fun onPostClick(position: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on post")
        val post = adapter.items[position] as Post
        if (post.messageType != Post.MessageType.BANNER) {
            startPostActivity(post)
        }
    }

    /**
     * A repost opens the first shared message, not the wrapping post.
     */
    override fun onRepostClick(position: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on repost")
        val sharedMessages = (adapter.items[position] as Post).sharedMessages.data[0] as Post
        startPostActivity(sharedMessages)
    }

    /**
     * Uses REQUEST_PUBLICATION so the returned deletion or change is applied in onActivityResult.
     */
    private fun startPostActivity(post: Post) {
        Timber.i("Post: ${post}")
        val intent = PublicationActivity.createIntent(activity!!, post.id)
        startActivityForResult(intent, REQUEST_PUBLICATION)
    }

    override fun scrollToPos(position: Int) {
        view!!.rvPublications.layoutManager!!.scrollToPosition(position)
    }

    /**
     * The link is baseUrl without its trailing slash, plus "/UserItems/Details/" and the post id.
     * For example, a base ending in "/" and id 42 gives one slash before "UserItems" and ends in
     * "/Details/42"; a null base gives only the path. A null apiUrl picks the chat intent from
     * MainPublicationsListFragment, otherwise ShareActivity.
     */
    fun share(post: Post) {
        val text = settings.baseUrl.orEmpty().removeSuffix("/") + "/UserItems/Details/" +post.id;
        val intent: Intent =
                if (settings.apiUrl == null){
                    MainPublicationsListFragment.getSharingChatIntent(context!!, text)
                }else {
                    ShareActivity.createTextIntent(context!!, text)
                }

        startActivity(intent)
    }

    override fun prefetch(urls: List<String?>) {
        ImageLoader.prefetch(view!!.rvPublications.context, urls)
    }

    /**
     * When the outer post has no poll, it is treated as a repost and the option is added to its
     * first shared message.
     */
    override fun onAddNewVariant(text: String, adapterPosition: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: adding poll option")
        var post = adapter.items[adapterPosition] as Post
        if (post.pollData == null) {
            post = post.sharedMessages.data[0] as Post
        }
        presenter.addNewPollOption(post, text, adapterPosition)
    }

    /**
     * Offers three choices: repost into a group (the result reloads the list), share to chat, or
     * the system chooser.
     */
    override fun onItemShareClick(view: View, position: Int) {
        val popupMenu = PopupMenu(activity!!, view, Gravity.RIGHT)
        val post = adapter.items[position] as Post
        popupMenu.menu
                .add(getString(R.string.publication_share))
                .setOnMenuItemClickListener {
                    startActivityForResult(GroupsListActivity.forRepostInGroup(activity!!, post.id), REQUEST_SHARE_POST)
                    return@setOnMenuItemClickListener true
                }
        popupMenu.menu
                .add(getString(R.string.publication_share_to_chat))
                .setOnMenuItemClickListener {
                    share(post)
                    return@setOnMenuItemClickListener true
                }
        popupMenu.menu
                .add(getString(R.string.publication_share_somewhere_else))
                .setOnMenuItemClickListener {
                    // This builds the same link as share, sent as plain text through ACTION_SEND.
                    val text = settings.baseUrl.orEmpty().removeSuffix("/") + "/UserItems/Details/" +post.id;
                    val sharingIntent = Intent()
                    sharingIntent.action = Intent.ACTION_SEND
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
                    sharingIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sharingIntent, null))
                    return@setOnMenuItemClickListener true
                }
        popupMenu.show()
    }

    override fun onItemMenuClick(view: View, position: Int) {
        val post = adapter.items[position] as Post
        val popupMenu = PopupMenu(activity!!, view, Gravity.RIGHT)
        // Edit and delete appear only when showingMenu is set; revote and complain are added
        // independently of it.
        if (post.showingMenu) {
            if (post.isEditable) {
                popupMenu.menu
                        .add(getString(R.string.publications_popup_edit))
                        .setOnMenuItemClickListener {
                            startActivityForResult(EditPostActivity.editPost(context!!, post.id), REQUEST_EDIT_POST)
                            return@setOnMenuItemClickListener true
                        }
            }
            Timber.i("Post: ${post}")
            // Deletion asks for confirmation first. The presenter later reports success through
            // onPublicationDeleted with this position.
            if (post.canDeletePost) {
                popupMenu.menu
                        .add(getString(R.string.publications_popup_delete))
                        .setOnMenuItemClickListener {
                            AlertDialog.Builder(activity!!)
                                    .setMessage(R.string.publication_delete_question)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setPositiveButton(android.R.string.ok) { _, _ ->
                                        presenter.deletePublication(post.id, position)
                                    }
                                    .show()
                            return@setOnMenuItemClickListener true
                        }
            }
        }
        if (post.showingRevoteButton) {
            popupMenu.menu
                    .add(getString(R.string.publication_revote))
                    .setOnMenuItemClickListener {
                        revote(post, position)
                        return@setOnMenuItemClickListener true
                    }
        }
        // Complaints are offered only for posts whose author is not the current user.
        if (!presenter.isAuthorMyUser(post)) {
            popupMenu.menu
                    .add(getString(R.string.publication_complain))
                    .setOnMenuItemClickListener {
                        startActivity(ComplaintActivity.openPostComplaint(context!!, post.id))
                        return@setOnMenuItemClickListener true
                    }
        }
        popupMenu.show()
    }

    /**
     * Unblocks voting and hides the revote entry locally, then votes with an empty option list.
     * The third argument is true when the outer post has no poll of its own, the same test other
     * handlers use to pick the shared message.
     */
    private fun revote(post: Post, position: Int) {
        post.isVotingBlocked = false
        post.showingRevoteButton = false
        presenter.votePost(post.id, emptyList(), post.pollData == null, position)
    }

    override fun onLikeClick(position: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on like")
        val post = adapter.items[position] as Post
        presenter.changeLikeState(post, position)
    }

    override fun onRepostGroupClick(position: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on repost group")
        val sharedPost = (adapter.items[position] as Post).sharedMessages.data[0] as Post
        // Nothing happens if the shared post has no group.
        val groupId: Long = sharedPost.group?.id ?: return
        startGroupActivity(groupId)
    }

    override fun onGroupClick(position: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on group")
        // Posts without a group ignore the click.
        val groupId: Long = (adapter.items[position] as Post).group?.id ?: return
        startGroupActivity(groupId)
    }

    private fun startGroupActivity(groupId: Long) {
        startActivity(GroupActivity.createIntent(activity!!, groupId))
    }

    /**
     * Called by the presenter to put an updated post at the same adapter position.
     */
    override fun changePost(adapterPos: Int, post: Post) {
        adapter.replace(post, adapterPos)
    }

    override fun onPublicationDeleted(adapterPos: Int) {
        adapter.remove(adapterPos)
    }

    /**
     * For files, the router may call the download lambda set in onCreate, which checks permission
     * first.
     */
    override fun onFileAttachmentClick(attachment: Attachment) {
        attachmentRouter.process(context!!, attachment)
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun downloadFile(attachment: Attachment) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on file")
        attachment.url?.let { url ->
            presenter.downloadFile(url, attachment.name)
        }
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onDeniedForDownloadFile() {
        // Runs when the user denies the storage request this time.
        activity!!.toast(R.string.publications_alert_permission_explanation_storage)
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onNeverForFileRead() {
        // Runs when the user has blocked further requests, so the dialog offers to open the app
        // settings instead.
        AlertDialog.Builder(activity!!)
                .setMessage(getString(R.string.publications_alert_permission_explanation_storage))
                .setPositiveButton(getString(R.string.permissions_alert_open_settings)) { _, _ ->
                    ContextUtils.openAppSettings(context!!)
                }
                .setCancelable(true)
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The generated extension routes the result to downloadFile or to one of the two handlers
        // above.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Attachments without an image are skipped, and each kept image must have a large url because
     * of the force unwrap.
     */
    override fun onImageAttachmentClick(images: List<Attachment>, pos: Int) {
        val fullscreenImages = ArrayList<FullscreenData>()
        for (image in images) {
            image.image?.let { fullscreen -> fullscreenImages.add(FullscreenData(fullscreen.urlLarge!!, fullscreen.urlSmall)) }
        }
        startActivity(FullScreenActivity.createIntent(context!!, fullscreenImages, pos))
    }

    override fun onAnnouncementImageClick(position: Int) {
        val post = adapter.items[position] as Post

        val targetBanner = post.targetBanner

        // A target banner takes precedence over announcement images, and a post with neither
        // ignores the click.
        when {
            targetBanner != null -> {
                Amplitude.getInstance().logEvent("MainPublicationsList: clicked on banner")
                val url = targetBanner.url
                Timber.i("Url in banner: $url")
                // Without a base url, a marker that no banner url starts with sends every link to the browser
                val baseUrl = Injection.provideNetworkSettings(context!!).baseUrl ?: "@#\$23412"

                val uri = Uri.parse(url)
                // A banner url starting with the base url opens in the app, everything else goes
                // to ACTION_VIEW.
                val intent: Intent = if (url.startsWith(baseUrl)) {
                    DeeplinksActivity.createIntent(context!!, uri)
                } else {
                    Intent(Intent.ACTION_VIEW, uri)
                }
                // Failures such as no activity handling ACTION_VIEW are only logged.
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            post.announcementImages != null -> {
                Amplitude.getInstance().logEvent("MainPublicationsList: clicked on announcement image")
                post.announcementImages?.let {
                    val data = ArrayList<FullscreenData>()
                    // The large image is required, and the single image opens at index 0.
                    data.add(FullscreenData(it.largeImage!!, it.smallImage))
                    startActivity(FullScreenActivity.createIntent(context!!, data, 0))
                }
            }
        }
    }

    override fun onRepostAnnouncementImageClick(position: Int) {
        // Uses the first shared message of the repost, and does nothing if it has no announcement
        // images.
        val post = (adapter.items[position] as Post).sharedMessages.data[0] as Post
        post.announcementImages?.let {
            val data = ArrayList<FullscreenData>()
            data.add(FullscreenData(it.largeImage!!, it.smallImage))
            startActivity(FullScreenActivity.createIntent(context!!, data, 0))
        }
    }

    override fun onWikiClick(wikiShort: AttachedWikiesShort) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on wiki")
        startActivity(WikiActivity.createIntent(activity!!, wikiShort.id, wikiShort.name))
    }

    /**
     * Opens the author of the post at this position.
     */
    override fun onUserClick(position: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on user")
        startUserProfileActivity((adapter.items[position] as Post).author.id)
    }

    /**
     * This overload receives the user directly instead of a position.
     */
    override fun onUserClick(user: Post.UserShortInfo) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on user")
        startUserProfileActivity(user.id)
    }

    /**
     * Opens the author of the first shared message, not of the wrapping post.
     */
    override fun onRepostUserClick(position: Int) {
        val sharedPost = (adapter.items[position] as Post).sharedMessages.data[0] as Post
        startUserProfileActivity(sharedPost.author.id)
    }

    private fun startUserProfileActivity(id: Long) {
        startActivity(UserProfileActivity.createIntent(activity!!, id))
    }

    override fun onPollOptionClick(clickedItem: Any,
                                   options: List<Int>,
                                   optionIndex: Int,
                                   adapterPosition: Int,
                                   pollOptionsManager: PollOptionsManager,
                                   isRepost: Boolean) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on poll option")
        var post = adapter.items[adapterPosition] as Post
        // The blocked flag is read from the outer post, before switching to the shared message for
        // reposts.
        if (post.isVotingBlocked) {
            return
        }
        if (isRepost) {
            post = post.sharedMessages.data[0] as Post
        }

        // The chosen post must carry poll data, otherwise this unwrap throws.
        val pollData = post.pollData!!
        presenter.changeVoteState(post, options, clickedItem, optionIndex, adapterPosition, pollOptionsManager, isRepost, pollData.isMultipleChoice)
    }

    /**
     * isVoted is true when any option reports a vote; for example, option flags false, true, false
     * give true. For reposts, the shared list is replaced by a single updated shared post, while
     * the voted flags go on the outer post.
     */
    override fun changePoll(adapterPosition: Int, pollData: Post.PollData, isRepost: Boolean) {
        val post = adapter.items[adapterPosition] as Post
        val isVoted = pollData.options.map { it.votes.isVoted }.contains(true)
        val newPost: Post
        if (!isRepost) {
            newPost = post.copy(pollData = pollData, isVoted = isVoted, isChangedVotedState = isVoted)
        } else {
            val sharedPost = post.sharedMessages.data[0] as Post
            val newSharedPost = sharedPost.copy(pollData = pollData)
            newPost = post.copy(sharedMessages = post.sharedMessages.copy(data = listOf(newSharedPost)), isVoted = isVoted, isChangedVotedState = isVoted)
        }
        adapter.replace(newPost, adapterPosition)
        adapter.notifyItemChanged(adapterPosition)
    }

    override fun onAddEventToCalendarClick(position: Int) {
        Amplitude.getInstance().logEvent("PublicationsList: added event to calendar")
        val post = adapter.items[position] as Post
        // Posts without event data are ignored.
        val eventData = post.eventData ?: return
        startActivity(EventToCalendarIntentCreator.createIntent(eventData))
    }

    /**
     * Stops the refresh spinner and clears old rows. It sets myUserId so the delegate can
     * recognise the user's own posts, puts the user info header first if there is one, then
     * appends the posts and shows the list.
     */
    override fun onStartDataLoaded(user: User, publications: List<Post>) {
        view!!.srlPublications.isRefreshing = false
        adapter.clear()
        publicationsDelegate.myUserId = user.id
        userInfo?.let {
            adapter.add(it)
            Timber.i("jj")
        }
        showMorePublications(publications)
        switchToMain()
    }

    /**
     * Replaces the whole content with the given posts and shows the empty state when there are
     * none.
     */
    fun onAddPosts(publications: List<Post>) {
        view!!.srlPublications.isRefreshing = false
        adapter.clear()
        adapter.addAll(publications)
        if (adapter.items.isEmpty()) {
            switchToEmpty(true)
        } else {
            switchToMain(true)
        }
    }

    /**
     * Hides the pagination progress row and appends the page after the existing items.
     */
    override fun showMorePublications(publications: List<Post>) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on show more publications")
        paginationListener.hideProgressIndicator()
        adapter.addAll(publications)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the list untouched.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_PUBLICATION -> {
                val isPostDeleted = PublicationActivity.unpackIsPostDeleted(data) ?: false
                val postId = PublicationActivity.unpackPostId(data)
                // Looks up the returned post id. When nothing matches, post is null and indexOf
                // gives -1.
                val post = adapter.items.firstOrNull { it is Post && postId != null && it.id == postId }
                val adapterIndex = adapter.items.indexOf(post)

                if (isPostDeleted) {
                    adapter.remove(adapterIndex)
                } else {
                    // The presenter refreshes the closed post, receiving -1 as the id when none
                    // came back.
                    presenter.changeClosedPublication(postId ?: -1, adapterIndex)
                }
            }

            // A new post is added by reloading the whole list from the start.
            REQUEST_NEW_POST -> reloadAction()

            REQUEST_EDIT_POST -> {
                val postId = EditPostActivity.unpackPostId(data)
                val post = adapter.items.firstOrNull { it is Post && postId != null && it.id == postId }
                val adapterIndex = adapter.items.indexOf(post)
                // After editing, the presenter reloads the post so it can replace the row.
                presenter.changeClosedPublication(postId ?: -1, adapterIndex)
            }
            // After a repost into a group, the list is reloaded from the start.
            REQUEST_SHARE_POST -> {
                reloadAction()
            }
        }
    }

    override fun onDestroyView() {
        // Stops the presenter and closes any progress dialog before the view goes away, because
        // both act on views.
        presenter.stop()
        dismissLoadingDialog()
        super.onDestroyView()
    }

    /**
     * Does nothing in search mode. Otherwise it clears rows, resets the scroll listener so paging
     * starts over, shows the loading state and asks for fresh data, in that order.
     */
    override fun reloadAction() {
        if (!isNotForSearch) {return }
        adapter.clear()
        paginationListener.resetState()
        switchToLoad()
        presenter.reloadPublications()
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun showEmpty() {
        switchToEmpty()
    }

    override fun showLoadingDialog() {
        // The dialog is indeterminate and cannot be cancelled by the user.
        progressDialog = ProgressDialog.show(activity, null, getString(R.string.data_loading_message), true, false)
    }

    override fun dismissLoadingDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onFabClick(fabView: View, group: Group?) {
        // Needs a group the user may post in. The flags for announcements and ordinary posts are
        // passed to the editor, and the result triggers a reload.
        if (group == null || !group.isAbleToPostAnything()) return

        Amplitude.getInstance().logEvent("PublicationsList: clicked on FAB")
        startActivityForResult(EditPostActivity.createPost(context!!,
                groupId,
                label,
                group.currentUserCanPublishAnnouncements,
                group.isAbleToPostOrdinaryStuff()), REQUEST_NEW_POST)
    }

    override fun onBadgeClick(position: Int, isRepost: Boolean) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on badge")
        val post = (adapter.items[position] as Post)
        // The post, or its shared message for reposts, must have a badge because of the force
        // unwrap.
        val badgeId: Long = if (isRepost) {
            (post.sharedMessages.data[0] as Post).attachedBadge!!.id
        } else {
            post.attachedBadge!!.id
        }
        startActivity(RewardInfoActivity.createIntent(activity!!, badgeId))
    }

    override fun onLinkClick(position: Int, isRepost: Boolean) {
        Amplitude.getInstance().logEvent("PublicationsList: clicked on link")
        // Reads the row through getItem. A missing link or url leaves the click without effect.
        val originPost = adapter.getItem(position) as Post
        val finalPost: Post = if (isRepost) {
            originPost.sharedMessages.data[0] as Post
        } else {
            originPost
        }
        val link = finalPost.attachedLink
        Timber.i("Link: $link")
        link?.url?.let { url ->
            ContextUtils.showBrowserLink(context!!, url)
        }
    }

    /**
     * Delegates to PublicationDelegate, which holds the expanded read-more states.
     */
    override fun clearReadMoreStates() {
        publicationsDelegate.clearViewMoreStates()
    }

}

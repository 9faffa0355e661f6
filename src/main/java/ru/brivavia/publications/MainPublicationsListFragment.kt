/*
 * Runs the main feed screen: a vertical list whose first item is the feed type row followed by
 * posts, a horizontal stories strip, and a row of head tag buttons. MainPublicationsListPresenter
 * loads the data and calls back into the View methods here, chiefly onStartDataLoaded for a full
 * reload and showMorePublications for further pages. This fragment turns taps on posts, polls,
 * events, attachments and menus into presenter calls or activity starts. Results of the started
 * activities return through onActivityResult, keyed by the REQUEST_ codes. The storage permission
 * flow keeps one pending download between the request and its answer.
 */
package ru.brivavia.publications

import android.Manifest
import android.app.Activity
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
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.fragment_main_publications_list.*

import org.jetbrains.anko.toast

import permissions.dispatcher.PermissionUtils

import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.pagination.LoadMoreDelegate
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.chat.share.ShareActivity
import ru.brivavia.complaint.ComplaintActivity
import ru.brivavia.data.messenger.MessengerRepository
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.deeplinks.DeeplinksActivity
import ru.brivavia.domain.network.response.announcements.Announcement
import ru.brivavia.domain.network.response.announcements.AnnouncementSource
import ru.brivavia.domain.network.response.publications.HeadTag
import ru.brivavia.domain.publications.AttachedWikiesShort
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.users.User
import ru.brivavia.fullscreenimage.FullScreenActivity
import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.group.GroupActivity
import ru.brivavia.group.docs.wiki.WikiActivity
import ru.brivavia.group.list.GroupsListActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.announcements.AnnouncementViewActivity
import ru.brivavia.publications.delegates.PublicationDelegate
import ru.brivavia.publications.delegates.PublicationHidePostDelegate
import ru.brivavia.publications.delegates.PublicationsTypeDelegate
import ru.brivavia.publications.delegates.announcements.AnnouncementDelegate
import ru.brivavia.publications.delegates.announcements.AnnouncementSourceDelegate
import ru.brivavia.publications.poll.details.PollDetailsActivity
import ru.brivavia.publications.post.EditPostActivity
import ru.brivavia.publications.publication.EventToCalendarIntentCreator
import ru.brivavia.publications.publication.PublicationActivity
import ru.brivavia.user.profile.UserProfileActivity
import ru.brivavia.user.reward.RewardInfoActivity
import ru.brivavia.utils.helpers.ItemDividerDecorator

import timber.log.Timber

/**
 * The news feed, the first tab of the main screen: the stories strip, the head tags that filter
 * the feed, the feed type chooser with the new post button, and the posts.
 */
class MainPublicationsListFragment : BaseFragment(),
        LoadState,
        MainPublicationsListPresenter.View,
        PublicationDelegate.Callback,
        PublicationDelegate.ListCallback {

    /**
     * These codes route onActivityResult; REQUEST_STORAGE keys the permission request instead.
     */
    companion object {
        private const val REQUEST_PUBLICATION = 99
        private const val REQUEST_NEW_POST = 100
        private const val REQUEST_EDIT_POST = 200
        private const val REQUEST_SHARE_POST = 300
        private const val REQUEST_STORIES = 400
        private const val REQUEST_STORAGE = 500

        fun newInstance() = MainPublicationsListFragment()

        /**
         * Shares [text] through the messenger app, for networks without the built-in chat.
         */
        fun getSharingChatIntent(context: Context, text: String): Intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(MessengerRepository.getMessengerPackage(context, Injection.provideNetworkSettings(context)))
    }

    private lateinit var presenter: MainPublicationsListPresenter
    private lateinit var adapter: DelegationAdapter
    private val storiesAdapter = DelegationAdapter()
    /**
     * Kept so this fragment can set myUserId and clear the read-more states.
     */
    private lateinit var publicationsDelegate: PublicationDelegate
    private lateinit var paginationListener: InfiniteScrollListener
    private lateinit var settings: NetworkSettings
    /**
     * downloadFile is handed to the router as its download action; process is called from
     * onFileAttachmentClick.
     */
    private val attachmentRouter = AttachmentRouter { _, attachment -> downloadFile(attachment) }
    /**
     * The attachment waiting for the storage permission. Only the latest one asked for is kept.
     */
    private var pendingDownload: Attachment? = null
    /**
     * The post whose author was hidden, kept for the undo in the snackbar that showToast shows.
     */
    private var hiddenAuthorPost: Post? = null
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    override val mainView: View get() = srlPublications

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_main_publications_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCrossFadeAnimator()
        addLoadAndErrorViews(requireContext(), R.string.screen_not_found_publications)
        // settings is read before the lists are built; the share menu and banner taps use its
        // URLs.
        settings = Injection.provideNetworkSettings(requireContext())
        // The lists are built before the presenter exists. Their listeners read presenter only
        // later, on taps and scrolling.
        initPublications()
        initStories()
        srlPublications.setColorSchemeResources(R.color.accent)
        // A pull asks for a full reload. onStartDataLoaded or showError ends the spinner.
        srlPublications.setOnRefreshListener { presenter.reloadStartData() }

        val context = requireContext()
        presenter = MainPublicationsListPresenter(this,
                Injection.provideGetMyOfflineUser(context),
                Injection.provideGetUserPublications(),
                Injection.provideGetAllPublications(),
                Injection.provideGetMyFollowingPublications(),
                Injection.provideGetRecommendedPublications(),
                Injection.provideUpdateFeedType(),
                Injection.provideDeletePublication(),
                Injection.provideHidePublication(),
                Injection.provideHideAllUserPublications(),
                Injection.providePostLikeChange(),
                Injection.provideChangePollVote(),
                Injection.provideGetEditedPost(context),
                Injection.provideGetHeadTags(),
                Injection.provideDownloadFile(context),
                Injection.provideSavePostStartRequestType(context),
                Injection.provideGetPostStartRequestType(context),
                Injection.provideGetAnnouncements(),
                Injection.provideGetOfflineState(context),
                Injection.provideUpdateVotedOptions(),
                Injection.provideAddOption(),
                Injection.provideChangeEventAttendanceStatus(),
                Injection.uiScheduler)
        Amplitude.getInstance().logEvent("Opened MainPublicationsList")
        presenter.loadState()
        presenter.start()
    }

    private fun initPublications() {
        adapter = DelegationAdapter()
        publicationsDelegate = PublicationDelegate(requireActivity(), this, this, false, rvPublications)
        // The feed type row is always item 0, with posts after it. PublicationHidePostDelegate's
        // two actions either hide every post of the author or cancel hiding this one post.
        adapter.delegatesManager
                .addDelegate(PublicationsTypeDelegate(requireContext(), { showPublicationsTypes(it) }, { createPost() }))
                .addDelegate(publicationsDelegate)
                .addDelegate(PublicationHidePostDelegate(requireContext(),
                        {
                            // The post is kept so the snackbar's undo still has it after the feed
                            // reloads without the author's posts.
                            val post = adapter.items[it] as Post
                            hiddenAuthorPost = post
                            presenter.hideAllUserPublications(post)
                        },
                        { presenter.cancelHidePublication(adapter.items[it] as Post, it) }))
                .addDelegate(LoadMoreDelegate())
        // Change animations are switched off below, so replacing a post redraws it in place
        // without a cross-fade.
        rvPublications.layoutManager = LinearLayoutManager(activity)
        (rvPublications.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Adds 5 dp above and below each row for the divider decorator.
        val outRect = Rect(0, DimensionUtils.getDp(5f), 0, DimensionUtils.getDp(5f))
        rvPublications.addItemDecoration(ItemDividerDecorator(
                ContextCompat.getColor(requireContext(), R.color.gray_divider), DimensionUtils.getDp(10f), outRect))
        rvPublications.adapter = adapter
        // The feed type row is always present, so the check looks for a Post rather than testing
        // for emptiness.
        paginationListener = InfiniteScrollListener(rvPublications, adapter) {
            // The next page is asked for only once the first one has come.
            if (adapter.items.any { it is Post }) {
                paginationListener.showProgressIndicator()
                presenter.loadPublications()
            }
        }
        rvPublications.addOnScrollListener(paginationListener)
    }

    private fun initStories() {
        storiesAdapter.delegatesManager
                .addDelegate(AnnouncementDelegate(requireContext()) { openStories(it) })
                .addDelegate(AnnouncementSourceDelegate(requireContext()) { openStories(it) })
        rvStories.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rvStories.adapter = storiesAdapter
    }

    /**
     * Each network story is a list of its own and each group gives the list of its announcements,
     * so the viewer steps through the strip in its order.
     */
    private fun openStories(position: Int) {
        // Negative positions are ignored.
        if (position < 0) return
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on story")
        // For example, a strip of [story A, group G with announcements G1, G2, G3] gives [[A],
        // [G1, G2, G3]], and the tapped position picks the list to start from.
        val lists = storiesAdapter.items.map {
            // Any item that is not an AnnouncementSource is cast to Announcement. This holds
            // because setStories fills the strip with only these two types.
            if (it is AnnouncementSource) it.announcements else listOf(it as Announcement)
        }
        startActivityForResult(AnnouncementViewActivity.toAnnouncementsList(lists, position, requireContext()), REQUEST_STORIES)
    }

    private fun showPublicationsTypes(anchor: View) {
        // One menu entry per PublicationsType value, labelled with its toString, reports the
        // choice to the presenter.
        val popupMenu = PopupMenu(requireActivity(), anchor, Gravity.LEFT)
        PublicationsType.values().forEach { type ->
            popupMenu.menu.add(type.toString()).setOnMenuItemClickListener {
                Amplitude.getInstance().logEvent("MainPublicationsList: chose feed ${type.toCanonicalName()}")
                presenter.handlePublicationsTypeUpdate(type)
                true
            }
        }
        popupMenu.show()
    }

    private fun createPost() {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on new post")
        // presenter.isMeGlobalAdmin is read at tap time. The result returns as REQUEST_NEW_POST,
        // which reloads the start data.
        startActivityForResult(EditPostActivity.createPost(requireContext(), null, null, presenter.isMeGlobalAdmin, true),
                REQUEST_NEW_POST)
    }

    /**
     * Leaves only the feed type row, before the posts of another type or tag set come.
     */
    private fun clearPublications(publicationsType: PublicationsType) {
        // replaceAll with only the type drops every post. The scroll listener and the read-more
        // states are reset too, so nothing carries over to the next posts.
        adapter.replaceAll(listOf(publicationsType))
        paginationListener.resetState()
        publicationsDelegate.clearViewMoreStates()
    }

    /**
     * Stories come first, then groups. A null stories list counts as empty, and with no items left
     * the strip is hidden.
     */
    private fun setStories(sources: List<AnnouncementSource>, stories: List<Announcement>?) {
        // A group without announcements has nothing to show.
        val items = stories.orEmpty() + sources.filter { it.announcements.isNotEmpty() }
        storiesAdapter.replaceAll(items)
        rvStories.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A new set of tags starts with none chosen, as the presenter's filter does.
     */
    private fun setTags(tags: List<HeadTag>) {
        // The old buttons are removed, so a second call rebuilds the row instead of appending to
        // it.
        llTags.removeAllViews()
        tags.forEach { tag ->
            val tvTag = layoutInflater.inflate(R.layout.item_feed_tag, llTags, false) as TextView
            tvTag.text = tag.title
            tvTag.setOnClickListener {
                Amplitude.getInstance().logEvent("MainPublicationsList: clicked on head tag")
                // The selected look is toggled locally. The posts are cleared before
                // presenter.onTagClick, so whatever the presenter shows next starts from the type
                // row alone.
                tvTag.isSelected = !tvTag.isSelected
                clearPublications(presenter.getPublicationsType())
                presenter.onTagClick(tag.id)
            }
            llTags.addView(tvTag)
        }
        hsvTags.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A full reload: it ends the pull-to-refresh spinner, gives the delegate the user id, and
     * rebuilds the list as the type row followed by the posts, dropping any earlier pages.
     */
    override fun onStartDataLoaded(user: User,
                                   publications: List<Post>,
                                   publicationsType: PublicationsType,
                                   sources: List<AnnouncementSource>,
                                   stories: List<Announcement>?,
                                   tags: List<HeadTag>,
                                   isOffline: Boolean) {
        srlPublications.isRefreshing = false
        publicationsDelegate.myUserId = user.id
        // The scroll listener is reset before the items are replaced, so its state matches the
        // fresh first page.
        paginationListener.resetState()
        // For example, type T with posts p1 and p2 gives the items [T, p1, p2]. Every position
        // passed to the presenter counts the type row, so p1 sits at 1.
        adapter.replaceAll(listOf<Any>(publicationsType) + publications)
        setStories(sources, stories)
        setTags(tags)
        switchToMain()
    }

    /**
     * Appends a page without touching the type row or the earlier posts.
     */
    override fun showMorePublications(publications: List<Post>) {
        paginationListener.hideProgressIndicator()
        adapter.addAll(publications)
    }

    override fun showLoading() {
        // A pull to refresh shows its own progress over the posts.
        if (!srlPublications.isRefreshing) switchToLoad()
    }

    override fun showContent() {
        switchToMain()
    }

    override fun updatePublicationsType(publicationsType: PublicationsType) {
        clearPublications(publicationsType)
    }

    override fun deletePublication(adapterPos: Int) {
        adapter.remove(adapterPos)
    }

    /**
     * Replaces the item at that position, so the adapter draws the post the presenter built.
     */
    override fun changePost(adapterPos: Int, post: Post) {
        adapter.replace(post, adapterPos)
    }

    override fun clearReadMoreStates() {
        publicationsDelegate.clearViewMoreStates()
    }

    override fun loadSourcesAndStories(sources: List<AnnouncementSource>, stories: List<Announcement>?) {
        setStories(sources, stories)
    }

    /**
     * Hiding all of a user's posts reloads the feed; the undo asks the server to show them again.
     */
    override fun showToast(userId: Long) {
        // hiddenAuthorPost is not cleared after the snackbar, so it holds the last author hidden
        // until the next hide replaces it.
        Snackbar.make(requireView(), R.string.feed_user_posts_hidden, Snackbar.LENGTH_LONG)
                .setAction(R.string.feed_undo) {
                    // The feed was reloaded without the posts, so no position is left to pass.
                    hiddenAuthorPost?.let { presenter.cancelHideAllUserPublications(it, -1) }
                }
                .show()
    }

    override fun prefetch(urls: List<String?>) {
        ImageLoader.prefetch(requireContext(), urls)
    }

    /**
     * Builds a new post with copy and replaces the item, so the adapter sees a changed row. For a
     * repost, the new poll goes into the first shared message, and the shared list becomes that
     * one message.
     */
    override fun changePoll(adapterPosition: Int, pollData: Post.PollData, isRepost: Boolean) {
        val post = adapter.items[adapterPosition] as Post
        // The poll counts as voted when any option carries the user's vote. For example, options
        // with isVoted false and true give true.
        val isVoted = pollData.options.any { it.votes.isVoted }
        val newPost = if (isRepost) {
            val sharedPost = post.sharedMessages.data[0].copy(pollData = pollData)
            post.copy(sharedMessages = post.sharedMessages.copy(data = listOf(sharedPost)),
                    isVoted = isVoted, isChangedVotedState = isVoted)
        } else {
            post.copy(pollData = pollData, isVoted = isVoted, isChangedVotedState = isVoted)
        }
        // A vote blocks the poll until the user asks to revote.
        newPost.isVotingBlocked = isVoted
        newPost.showingRevoteButton = isVoted
        adapter.replace(newPost, adapterPosition)
    }

    override fun showEmpty() {
        switchToEmpty()
    }

    /**
     * An error over a shown feed goes to a toast; with nothing shown it takes the screen.
     */
    override fun showError(message: String?) {
        srlPublications.isRefreshing = false
        paginationListener.hideProgressIndicator()
        // The type row alone does not count as shown content; only a Post does. A null message
        // shows no toast.
        if (adapter.items.any { it is Post }) {
            message?.let { requireContext().toast(it) }
        } else {
            tvErrorMessage.text = message
            switchToError()
        }
    }

    override fun reloadAction() {
        switchToLoad()
        presenter.reloadStartData()
    }

    override fun onPostClick(position: Int) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on post")
        val post = adapter.items[position] as Post
        // Banners have no post page.
        if (post.messageType != Post.MessageType.BANNER) startPostActivity(post)
    }

    override fun onRepostClick(adapterPosition: Int) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on repost")
        // A repost's content is the first entry of sharedMessages.data. Every repost handler here
        // reads index 0.
        startPostActivity((adapter.items[adapterPosition] as Post).sharedMessages.data[0])
    }

    private fun startPostActivity(post: Post) {
        // The result, keyed REQUEST_PUBLICATION, returns the post id, so the row can be refreshed
        // or removed.
        startActivityForResult(PublicationActivity.createIntent(requireActivity(), post.id), REQUEST_PUBLICATION)
    }

    override fun scrollToPos(pos: Int) {
        rvPublications.layoutManager?.scrollToPosition(pos)
    }

    override fun onItemShareClick(view: View, position: Int) {
        val post = adapter.items[position] as Post
        // The base URL loses a trailing slash, then the post path is added. For example, base "X/"
        // and id 7 give "X/UserItems/Details/7". A null baseUrl leaves only the path.
        val text = settings.baseUrl.orEmpty().removeSuffix("/") + "/UserItems/Details/" + post.id
        val popupMenu = PopupMenu(requireActivity(), view, Gravity.RIGHT)
        popupMenu.menu.add(getString(R.string.publication_share)).setOnMenuItemClickListener {
            startActivityForResult(GroupsListActivity.forRepostInGroup(requireActivity(), post.id), REQUEST_SHARE_POST)
            true
        }
        popupMenu.menu.add(getString(R.string.publication_share_to_chat)).setOnMenuItemClickListener {
            // With no apiUrl, the text goes to the messenger app through getSharingChatIntent;
            // otherwise it goes to ShareActivity.
            startActivity(if (settings.apiUrl == null) getSharingChatIntent(requireContext(), text)
                    else ShareActivity.createTextIntent(requireContext(), text))
            true
        }
        popupMenu.menu.add(getString(R.string.publication_share_somewhere_else)).setOnMenuItemClickListener {
            val sharingIntent = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(sharingIntent, null))
            true
        }
        popupMenu.show()
    }

    /**
     * Entries depend on the post: edit when the presenter allows it, delete when the post allows
     * it, revote after a vote, and hide and complain only for posts by others.
     */
    override fun onItemMenuClick(view: View, position: Int) {
        val post = adapter.items[position] as Post
        val popupMenu = PopupMenu(requireActivity(), view, Gravity.RIGHT)
        if (presenter.isEditablePost(post)) {
            popupMenu.menu.add(getString(R.string.publications_popup_edit)).setOnMenuItemClickListener {
                startActivityForResult(EditPostActivity.editPost(requireContext(), post.id), REQUEST_EDIT_POST)
                true
            }
        }
        if (post.canDeletePost) {
            popupMenu.menu.add(getString(R.string.publications_popup_delete)).setOnMenuItemClickListener {
                // Deletion waits for confirmation. The position is the one captured when the menu
                // opened.
                AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.publication_delete_question)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok) { _, _ -> presenter.deletePublication(post.id, position) }
                        .show()
                true
            }
        }
        if (post.showingRevoteButton) {
            popupMenu.menu.add(getString(R.string.publication_revote)).setOnMenuItemClickListener {
                // The flags change on the post object held in the list, before the presenter
                // answers. An empty option list goes to votePost; the third argument says whether
                // the post has no poll of its own.
                post.isVotingBlocked = false
                post.showingRevoteButton = false
                presenter.votePost(post.id, emptyList(), post.pollData == null, position)
                true
            }
        }
        if (!presenter.isAuthorMyUser(post)) {
            popupMenu.menu.add(getString(R.string.feed_popup_hide)).setOnMenuItemClickListener {
                Amplitude.getInstance().logEvent("MainPublicationsList: hid post")
                presenter.hidePublication(post, position)
                true
            }
            popupMenu.menu.add(getString(R.string.publication_complain)).setOnMenuItemClickListener {
                startActivity(ComplaintActivity.openPostComplaint(requireContext(), post.id))
                true
            }
        }
        popupMenu.show()
    }

    override fun onUserClick(position: Int) {
        startUserProfileActivity((adapter.items[position] as Post).author.id)
    }

    override fun onUserClick(user: Post.UserShortInfo) {
        startUserProfileActivity(user.id)
    }

    override fun onRepostUserClick(position: Int) {
        startUserProfileActivity((adapter.items[position] as Post).sharedMessages.data[0].author.id)
    }

    private fun startUserProfileActivity(id: Long) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on user")
        startActivity(UserProfileActivity.createIntent(requireActivity(), id))
    }

    /**
     * A post without a group ignores the tap.
     */
    override fun onGroupClick(position: Int) {
        (adapter.items[position] as Post).group?.id?.let { startGroupActivity(it) }
    }

    override fun onRepostGroupClick(position: Int) {
        (adapter.items[position] as Post).sharedMessages.data[0].group?.id?.let { startGroupActivity(it) }
    }

    private fun startGroupActivity(groupId: Long) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on group")
        startActivity(GroupActivity.createIntent(requireActivity(), groupId))
    }

    override fun onAnnouncementImageClick(position: Int) {
        val post = adapter.items[position] as Post
        val targetBanner = post.targetBanner
        if (targetBanner != null) {
            Amplitude.getInstance().logEvent("MainPublicationsList: clicked on banner")
            // Links into this network open in the app, others in the browser.
            val baseUrl = settings.baseUrl
            val uri = Uri.parse(targetBanner.url)
            // For example, with base "X", a banner link "X/news/1" opens through
            // DeeplinksActivity, while "Y/news/1" goes to ACTION_VIEW.
            val intent = if (baseUrl != null && targetBanner.url.startsWith(baseUrl)) {
                DeeplinksActivity.createIntent(requireContext(), uri)
            } else {
                Intent(Intent.ACTION_VIEW, uri)
            }
            // No activity may be able to handle the link. The exception is then logged and the tap
            // does nothing.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Timber.e(e)
            }
        } else {
            openAnnouncementImage(post)
        }
    }

    override fun onRepostAnnouncementImageClick(position: Int) {
        openAnnouncementImage((adapter.items[position] as Post).sharedMessages.data[0])
    }

    private fun openAnnouncementImage(post: Post) {
        // Without a large image nothing opens. The small image goes along as the second field of
        // FullscreenData.
        val largeImage = post.announcementImages?.largeImage ?: return
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on announcement image")
        val data = arrayListOf(FullscreenData(largeImage, post.announcementImages.smallImage))
        startActivity(FullScreenActivity.createIntent(requireContext(), data, 0))
    }

    override fun onLinkClick(position: Int, isRepost: Boolean) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on link")
        val post = adapter.items[position] as Post
        // For a repost the link is taken from the shared post. A post without a link ignores the
        // tap.
        val url = (if (isRepost) post.sharedMessages.data[0] else post).attachedLink?.url ?: return
        ContextUtils.showBrowserLink(requireContext(), url)
    }

    override fun onImageAttachmentClick(images: List<Attachment>, pos: Int) {
        val fullscreenImages = ArrayList<FullscreenData>()
        // Attachments without an image are skipped. urlLarge must be present (!! throws
        // otherwise), while urlSmall may be null.
        images.forEach { attachment ->
            attachment.image?.let { fullscreenImages.add(FullscreenData(it.urlLarge!!, it.urlSmall)) }
        }
        startActivity(FullScreenActivity.createIntent(requireContext(), fullscreenImages, pos))
    }

    override fun onFileAttachmentClick(attachment: Attachment) {
        attachmentRouter.process(requireContext(), attachment)
    }

    /**
     * Files are saved to the shared storage, which needs its permission first.
     */
    private fun downloadFile(attachment: Attachment) {
        // Without the permission, the attachment is parked in pendingDownload and the permission
        // answer resumes it. A second request before the answer replaces the parked attachment.
        if (PermissionUtils.hasSelfPermissions(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Amplitude.getInstance().logEvent("MainPublicationsList: clicked on file")
            // An attachment without a url does nothing.
            attachment.url?.let { presenter.downloadFile(it, attachment.name) }
        } else {
            pendingDownload = attachment
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_STORAGE) return
        // The pending attachment is cleared before the result is checked, so a denial leaves
        // nothing behind for a later answer.
        val attachment = pendingDownload
        pendingDownload = null
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            // downloadFile checks the permission again, so a grant leads straight into the
            // download branch.
            attachment?.let { downloadFile(it) }
        } else {
            requireContext().toast(R.string.publications_alert_permission_explanation_storage)
        }
    }

    override fun onWikiClick(wikie: AttachedWikiesShort) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on wiki")
        startActivity(WikiActivity.createIntent(requireActivity(), wikie.id, wikie.name))
    }

    override fun onBadgeClick(position: Int, isRepost: Boolean) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on badge")
        val post = adapter.items[position] as Post
        // For a repost the badge is taken from the shared post. Without a badge the tap does
        // nothing.
        val badge = (if (isRepost) post.sharedMessages.data[0] else post).attachedBadge ?: return
        startActivity(RewardInfoActivity.createIntent(requireActivity(), badge.id))
    }

    override fun onAddNewVariant(text: String, position: Int) {
        Amplitude.getInstance().logEvent("MainPublicationsList: adding poll option")
        presenter.addNewPollOption(adapter.items[position] as Post, text, position)
    }

    override fun onPollOptionClick(clickedItem: Any, isVoted: List<Int>, pos: Int, adapterPosition: Int,
                                   manager: PollOptionsManager, isRepost: Boolean) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on poll option")
        var post = adapter.items[adapterPosition] as Post
        // A blocked poll ignores taps until the revote menu entry unblocks it.
        if (post.isVotingBlocked) return
        // A repost's poll is the shared post's.
        if (isRepost) post = post.sharedMessages.data[0]
        // pollData is read after the switch to the shared post, so a repost votes on the shared
        // post's poll.
        val pollData = post.pollData ?: return
        presenter.changeVoteState(post, isVoted, clickedItem, pos, adapterPosition, manager, isRepost,
                pollData.isMultipleChoice)
    }

    override fun onVoteButtonClick(adapterPosition: Int) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on voting button")
        presenter.onVoteButtonClick(adapter.items[adapterPosition] as Post, adapterPosition)
    }

    override fun onDetailsClick(adapterPosition: Int) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on poll details")
        val post = adapter.items[adapterPosition] as Post
        // Reads the listed post's own pollData, not a shared one. Without it the tap does nothing.
        val pollData = post.pollData ?: return
        startActivity(PollDetailsActivity.createIntent(requireContext(), pollData, post.id))
    }

    override fun onEventChangeType(adapterPosition: Int, attendanceType: Post.EventAttendanceType) {
        Amplitude.getInstance().logEvent("MainPublicationsList: changed event attendance")
        val post = adapter.items[adapterPosition] as Post
        val eventData = post.eventData ?: return
        // The answer shows at once, before the server has it.
        eventData.attending = attendanceType
        // eventData is changed in place on the listed post, so notifyItemChanged redraws the row
        // without replacing the item.
        adapter.notifyItemChanged(adapterPosition)
        presenter.changeStatus(post.id, attendanceType.string)
    }

    override fun onAddEventToCalendarClick(adapterPosition: Int) {
        Amplitude.getInstance().logEvent("MainPublicationsList: added event to calendar")
        val eventData = (adapter.items[adapterPosition] as Post).eventData ?: return
        startActivity(EventToCalendarIntentCreator.createIntent(eventData))
    }

    override fun onLikeClick(adapterPosition: Int) {
        Amplitude.getInstance().logEvent("MainPublicationsList: clicked on like")
        presenter.changeLikeState(adapter.items[adapterPosition] as Post, adapterPosition)
    }

    /**
     * Does nothing for a null view. showSoftInput is called 200 ms after requestFocus rather than
     * at once.
     */
    override fun focusedCallback(view: View?) {
        view ?: return
        view.requestFocus()
        view.postDelayed({
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, 0)
        }, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The viewer's stories are viewed however it was left, so the strip is refreshed anyway.
        if (requestCode == REQUEST_STORIES) {
            presenter.loadAnnouncements()
            return
        }
        // Every other result counts only when the activity returned RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_PUBLICATION -> {
                val postId = PublicationActivity.unpackPostId(data)
                // The post is found by id, not by position, because the list may have changed
                // while the other screen was open. A post no longer listed means there is nothing
                // to update.
                val index = adapter.items.indexOfFirst { it is Post && it.id == postId }
                if (index < 0) return
                // A post deleted on its own page leaves the list. Otherwise
                // presenter.changeClosedPublication gets its id and current index.
                if (PublicationActivity.unpackIsPostDeleted(data) == true) {
                    adapter.remove(index)
                } else {
                    // postId is non-null here: a null id matches no Post, so the index check above
                    // has already returned.
                    presenter.changeClosedPublication(postId!!, index)
                }
            }
            REQUEST_EDIT_POST -> {
                val postId = EditPostActivity.unpackPostId(data)
                val index = adapter.items.indexOfFirst { it is Post && it.id == postId }
                if (index >= 0) presenter.changeClosedPublication(postId!!, index)
            }
            // A new post or a repost can change the top of the feed, so the whole start data is
            // reloaded.
            REQUEST_NEW_POST, REQUEST_SHARE_POST -> presenter.reloadStartData()
        }
    }

    /**
     * Stopping here matches creating the presenter in onViewCreated; each new view builds a new
     * presenter.
     */
    override fun onDestroyView() {
        presenter.stop()
        super.onDestroyView()
    }
}

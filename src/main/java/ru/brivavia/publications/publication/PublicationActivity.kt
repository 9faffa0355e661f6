/*
 * Shows one post with its comments and a composer for writing or editing a comment. It acts as the
 * View for PublicationPresenter and as the click callback for the post and comment delegates.
 * onCreate builds the presenter from the Injection providers, sets up the lists and then starts
 * loading. The presenter answers through the View methods, which fill or patch one adapter whose
 * item 0 is the post once loaded. Clicks on the post, its repost, polls and comments go back to
 * the presenter or open other screens. PermissionsDispatcher-generated checks gate file picking
 * and downloading on storage permissions, and finish() hands the post id and a deleted flag back
 * to the caller.
 */
package ru.brivavia.publications.publication

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_publication.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.hideSoftKeyboard
import ru.brivavia.base.extensions.setTextWithSelection
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.complaint.ComplaintActivity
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
import ru.brivavia.publications.AttachmentRouter
import ru.brivavia.publications.PollOptionsManager
import ru.brivavia.publications.delegates.PublicationDelegate
import ru.brivavia.publications.poll.details.PollDetailsActivity
import ru.brivavia.publications.post.EditPostActivity
import ru.brivavia.publications.publication.delegates.CommentDelegate
import ru.brivavia.publications.publication.delegates.LikesViewerDelegate
import ru.brivavia.publications.publication.delegates.ShowPrevCommentsDelegate
import ru.brivavia.user.profile.UserProfileActivity
import ru.brivavia.user.reward.RewardInfoActivity

/**
 * One post with its comments: the post on top, who liked it, older comments on demand, and an
 * input to write or edit a comment with photos, videos and files.
 */
@RuntimePermissions
class PublicationActivity : BaseActivity(),
    LoadState,
    PublicationPresenter.View,
    PublicationDelegate.Callback,
    CommentDelegate.Callback {

    /**
     * These keys and codes are shared by createIntent, the unpack helpers and finish; the extras
     * written in finish are the ones the unpack functions read back.
     */
    companion object {
        private const val EXTRA_POST_ID = "ru.cherkizovo.extra.POST_ID"
        private const val EXTRA_IS_POST_DELETED = "ru.cherkizovo.extra.IS_POST_DELETED"
        /**
         * This is the request code for the post editor; onActivityResult matches on it to refresh
         * the post.
         */
        private const val REQUEST_EDIT_POST = 100
        /**
         * This limit counts media and files together for one comment, and isAttachmentsFull checks
         * it before each picked item is added.
         */
        private const val MAX_ATTACHMENTS_COUNT = 10

        fun createIntent(context: Context, postId: Long): Intent =
            Intent(context, PublicationActivity::class.java).putExtra(EXTRA_POST_ID, postId)

        /**
         * Returns null when the intent is null or lacks the extra, so a caller can tell "no
         * result" from a real id; the -1 fallback is unreachable because the extra is checked
         * first.
         */
        fun unpackPostId(data: Intent?): Long? = data?.takeIf { it.hasExtra(EXTRA_POST_ID) }?.getLongExtra(EXTRA_POST_ID, -1)

        /**
         * Same pattern as unpackPostId: null means the result carried no deleted flag at all.
         */
        fun unpackIsPostDeleted(data: Intent?): Boolean? = data?.takeIf { it.hasExtra(EXTRA_IS_POST_DELETED) }
            ?.getBooleanExtra(EXTRA_IS_POST_DELETED, false)
    }

    /**
     * These are lateinit properties from LoadState; reading them before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    /**
     * This is the view the load, error and empty switching reveals once content is ready.
     */
    override val mainView: View get() = rvPublication

    private lateinit var presenter: PublicationPresenter
    /**
     * After the first load it holds, in order: the post, an optional likes row, an optional
     * show-earlier row, then the comments.
     */
    private val adapter = DelegationAdapter()
    /**
     * These hold the pending media Uris and picked file Attachments for the comment being written.
     * sendComment reads them, and hideAttachmentRVs empties them.
     */
    private val mediaAdapter = DelegationAdapter()
    private val filesAdapter = DelegationAdapter()
    private lateinit var publicationDelegate: PublicationDelegate
    private lateinit var commentDelegate: CommentDelegate
    /**
     * Every file attachment tap goes through this router. When the router hands a file back for
     * download, the storage permission check runs first.
     */
    private val attachmentRouter = AttachmentRouter { _, attachment -> downloadFileWithPermissionCheck(attachment) }
    private var progressDialog: ProgressDialog? = null
    /**
     * The presenter sets this through showVideoButton. While it is false, both video entries in
     * the attach menu show an error instead.
     */
    private var isVideoAvailable = true
    /**
     * Only onPublicationDeleted sets this; finish reports it.
     */
    private var isPostDeleted = false
    /**
     * Stays -1 when the intent carries no id, and is passed to the presenter unchanged.
     */
    private var postId = -1L

    /**
     * The post always sits at position 0; valid once the first load has ended.
     */
    private val post: Post get() = adapter.items[0] as Post

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publication)
        // The cross-fade animator and the load/error views must exist before switchToLoad runs
        // below.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened Publication")

        // The id is read before the presenter is built because the presenter takes it as its last
        // argument.
        postId = intent.getLongExtra(EXTRA_POST_ID, -1)
        presenter = PublicationPresenter(
            this,
            Injection.providePhotoDataSource(this),
            Injection.provideVideoDataSource(this),
            Injection.provideFileDataSource(this),
            Injection.provideLocalDataSource(this),
            Injection.provideGetMyOfflineUser(this),
            Injection.provideDownloadFile(this),
            Injection.provideGetPublication(),
            Injection.provideGetMoreComments(),
            Injection.provideDeletePublication(),
            Injection.provideHidePublication(),
            Injection.provideHideAllUserPublications(),
            Injection.providePostLikeChange(),
            Injection.provideAddPublicationComment(this),
            Injection.provideEditPublicationComment(this),
            Injection.provideCommentLikeChange(),
            Injection.provideChangePollVote(),
            Injection.provideUploadFiles(this),
            Injection.provideSaveEditedPost(this),
            Injection.provideDeleteComment(),
            Injection.provideGetEditedPost(this),
            Injection.provideGetPlainComment(),
            Injection.provideUpdateVotedOptions(),
            Injection.provideAddOption(),
            Injection.provideChangeEventAttendanceStatus(),
            Injection.uiScheduler,
            postId
        )
        // The list, listeners and delegates are set up before presenter.start, so the View methods
        // the presenter calls have an attached adapter.
        initRecyclerViews()
        setListeners()
        switchToLoad()
        presenter.start()
        // Video availability is asked for separately; isVideoAvailable stays true until
        // showVideoButton answers.
        presenter.checkIfVideoAvailable()
    }

    private fun initRecyclerViews() {
        publicationDelegate = PublicationDelegate(this, this, null, false, rvPublication)
        commentDelegate = CommentDelegate(this, this)
        adapter.delegatesManager
            .addDelegate(publicationDelegate)
            .addDelegate(commentDelegate)
            .addDelegate(LikesViewerDelegate(this, { openUserProfile(post.likes.users[0].id) }, { showLikedUsers() }))
            .addDelegate(ShowPrevCommentsDelegate(this) { position ->
                Amplitude.getInstance().logEvent("Publication: clicked on previous comments")
                // The row switches to its loading state at the same position. showMoreComments
                // later finds it by type and either resets or removes it.
                adapter.replace(ShowPrevCommentsDelegate.Item(isLoading = true), position)
                presenter.loadMoreComments()
            })
        rvPublication.layoutManager = LinearLayoutManager(this)
        (rvPublication.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvPublication.adapter = adapter

        // No removeRequest is passed, so tapping a pending photo opens the fullscreen gallery in
        // plain viewing mode.
        initAttachmentLists(mediaAdapter, rvAttachedMedia, filesAdapter, rvAttachedFiles)
    }

    private fun setListeners() {
        // Anko's onClick hands over a nullable View, hence the !! on the anchor.
        ivAttach.onClick { showAttachMenu(it!!) }
        ivCancelEditing.onClick { presenter.releaseCommentEditing() }
        ivSendComment.onClick {
            val text = etComment.text.toString()
            // An empty comment is sent only when something is attached to it.
            if (text.isBlank() && mediaAdapter.isEmpty && filesAdapter.isEmpty) return@onClick
            Amplitude.getInstance().logEvent("Publication: sending comment")
            hideSoftKeyboard()
            // Media items are Uris and file items are Attachments, as added by onMediaPicked and
            // onFilePicked, and each file's url is parsed back into a Uri. Example: blank text
            // with one photo attached is still sent, with that text.
            presenter.sendComment(text, mediaAdapter.items.map { it as Uri },
                filesAdapter.items.map { Uri.parse((it as Attachment).url) })
        }
    }

    private fun showAttachMenu(anchor: View) {
        val popupMenu = PopupMenu(this, anchor, Gravity.START)
        popupMenu.menu.add(R.string.publication_attach_photo_camera).setOnMenuItemClickListener {
            presenter.makePhotoByCamera(this)
            // Returning true marks the menu click as handled; every entry below does the same.
            true
        }
        popupMenu.menu.add(R.string.publication_attach_photo_gallery).setOnMenuItemClickListener {
            presenter.pickPhotoFromGallery(this)
            true
        }
        popupMenu.menu.add(R.string.publication_attach_video_camera).setOnMenuItemClickListener {
            // The video entries stay in the menu even when video is off; they then only show the
            // not-allowed toast.
            if (isVideoAvailable) presenter.makeVideoByCamera(this) else showUploadVideoNotAllowedError()
            true
        }
        popupMenu.menu.add(R.string.publication_attach_video_gallery).setOnMenuItemClickListener {
            if (isVideoAvailable) presenter.pickVideoFromGallery(this) else showUploadVideoNotAllowedError()
            true
        }
        popupMenu.menu.add(R.string.publication_attach_file).setOnMenuItemClickListener {
            // PermissionsDispatcher generates this from attachFile, and it calls attachFile only
            // once READ_EXTERNAL_STORAGE is granted.
            attachFileWithPermissionCheck()
            true
        }
        popupMenu.show()
    }

    /**
     * Example: 7 media and 3 files give 10, which reaches the limit, so the next pick is refused
     * with a toast.
     */
    private fun isAttachmentsFull() = mediaAdapter.itemCount + filesAdapter.itemCount >= MAX_ATTACHMENTS_COUNT

    /**
     * It cannot be private, because the generated permission helpers call it along with the denied
     * and never-ask handlers.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun attachFile() {
        presenter.pickFileFromGallery(this)
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onDeniedForAttachFile() {
        toast(R.string.publication_permission_explanation_attach)
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onNeverForAttachFile() {
        showOpenSettingsAlert(R.string.publication_permission_explanation_attach)
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun downloadFile(attachment: Attachment) {
        Amplitude.getInstance().logEvent("Publication: clicked on file")
        // An attachment without a url is ignored without any message.
        attachment.url?.let { url -> presenter.downloadFile(url, attachment.name) }
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onDeniedForFileRead() {
        toast(R.string.publications_alert_permission_explanation_storage)
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onNeverForFileRead() {
        showOpenSettingsAlert(R.string.publications_alert_permission_explanation_storage)
    }

    private fun showOpenSettingsAlert(message: Int) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.permissions_alert_open_settings) { _, _ -> ContextUtils.openAppSettings(this) }
            .setCancelable(true)
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the generated handler, which then calls the matching granted,
        // denied or never-ask method above.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The editor saves the edited post locally, and changePublication reads it back.
        if (requestCode == REQUEST_EDIT_POST && resultCode == Activity.RESULT_OK) presenter.changePublication()
    }

    /**
     * The list that opened this screen learns the post id and whether the post is gone.
     */
    override fun finish() {
        // This runs on every finish, back navigation included, so the caller always gets RESULT_OK
        // and reads the extras through the unpack helpers.
        setResult(Activity.RESULT_OK, Intent()
            .putExtra(EXTRA_POST_ID, postId)
            .putExtra(EXTRA_IS_POST_DELETED, isPostDeleted))
        super.finish()
    }

    override fun onDestroy() {
        // The presenter is stopped, and any progress dialog dismissed, before the activity is torn
        // down so the dialog does not outlive its window.
        presenter.stop()
        dismissLoadingDialog()
        super.onDestroy()
    }

    /**
     * This is the retry from the error view: it shows the loading state and asks for the whole
     * publication again.
     */
    override fun reloadAction() {
        switchToLoad()
        presenter.reloadPublication()
    }

    /**
     * Yields zero or one row, carrying only the first liker and the total count. Example: three
     * likes, first from user A, give one item with A and 3.
     */
    private fun likedByItems(post: Post): List<Any> =
        if (post.likes.users.isEmpty()) emptyList() else listOf(LikesViewerDelegate.Item(post.likes.users[0], post.likes.count))

    private fun showLikedUsers() {
        // Tapping a name opens that user's profile by its index in this same list.
        val users = post.likes.users
        AlertDialog.Builder(this)
            .setTitle(R.string.lb_publication_liked_by)
            .setItems(users.map { it.fullName }.toTypedArray()) { _, which -> openUserProfile(users[which].id) }
            .show()
    }

    private fun openUserProfile(userId: Long) {
        startActivity(UserProfileActivity.createIntent(this, userId))
    }

    /**
     * Comments are matched by id, not position, because loading older pages or adding comments
     * shifts positions; returns -1 when the comment is not listed.
     */
    private fun indexOfComment(comment: Post.Comment) =
        adapter.items.indexOfFirst { it is Post.Comment && it.id == comment.id }

    // PublicationPresenter.View

    override fun onStartDataLoaded(myUser: User, post: Post, comments: List<Post.Comment>, hasMoreComments: Boolean) {
        // Both delegates get the current user's id before replaceAll, so the first bind already
        // sees it.
        publicationDelegate.myUserId = myUser.id
        commentDelegate.myUserId = myUser.id
        val olderComments: List<Any> = if (hasMoreComments) listOf(ShowPrevCommentsDelegate.Item()) else emptyList()
        // Example: with no likes and no older comments the list is the post followed by the
        // comments, which then start at index 1.
        adapter.replaceAll(listOf<Any>(post) + likedByItems(post) + olderComments + comments)
        switchToMain()
    }

    override fun showMoreComments(comments: List<Post.Comment>, hasMoreComments: Boolean) {
        // If the show-earlier row is no longer in the list, the loaded page is dropped.
        val index = adapter.items.indexOfFirst { it is ShowPrevCommentsDelegate.Item }
        if (index < 0) return
        // An older page goes right above the comments already shown.
        adapter.items.addAll(index + 1, comments)
        // The items go straight into the backing list, so the adapter is told about the range by
        // hand. Example: with the row at index 2, five comments fill 3 to 7.
        adapter.notifyItemRangeInserted(index + 1, comments.size)
        // The row stays above the new page; it returns to its normal state if more remain,
        // otherwise it is removed.
        if (hasMoreComments) adapter.replace(ShowPrevCommentsDelegate.Item(), index) else adapter.remove(index)
    }

    override fun changePost(post: Post) {
        // The post is replaced at 0, any old likes row is removed, and a new one is inserted at 1
        // if the post has likes; the changed post is then saved through the presenter.
        adapter.replace(post, 0)
        val likesIndex = adapter.items.indexOfFirst { it is LikesViewerDelegate.Item }
        if (likesIndex >= 0) adapter.remove(likesIndex)
        likedByItems(post).forEach { adapter.add(it, 1) }
        presenter.savePublication(post)
    }

    override fun onMessageSended(comment: Post.Comment) {
        // A new comment goes to the end; then the input and pending attachments are cleared and
        // the list scrolls to it.
        adapter.add(comment)
        etComment.setText("")
        hideAttachmentRVs()
        rvPublication.scrollToPosition(adapter.itemCount - 1)
    }

    override fun onMessageUpdated(comment: Post.Comment, position: Int) {
        // The comment is found by id rather than by the position argument; nothing happens if it
        // is no longer listed.
        val index = indexOfComment(comment)
        if (index >= 0) adapter.replace(comment, index)
    }

    override fun removeCommentFromList(comment: Post.Comment) {
        val index = indexOfComment(comment)
        if (index >= 0) adapter.remove(index)
    }

    override fun changeComment(comment: Post.Comment, position: Int) {
        // Unlike onMessageUpdated, this trusts the position it is given.
        adapter.replace(comment, position)
    }

    override fun setCommentText(comment: String) {
        // This shows the editing bar and puts the comment's text in the input for editing an
        // existing comment.
        vgCommentEditing.visibility = View.VISIBLE
        etComment.setTextWithSelection(comment)
        etComment.requestFocus()
    }

    override fun releaseCommentEditing() {
        vgCommentEditing.visibility = View.GONE
        etComment.setText("")
    }

    override fun showMyCommentAlert(comment: Post.Comment) {
        // Edit appears only for editable comments, delete always. The tapped action is recognised
        // by comparing labels, so both places must use the same string resource.
        val actions = listOfNotNull(
            if (comment.isEditable) getString(R.string.publications_popup_edit) else null,
            getString(R.string.publications_popup_delete))
        AlertDialog.Builder(this)
            .setItems(actions.toTypedArray()) { _, which ->
                if (actions[which] == getString(R.string.publications_popup_edit)) {
                    presenter.editComment(comment)
                } else {
                    // Deletion asks for confirmation again before the presenter is called.
                    AlertDialog.Builder(this)
                        .setMessage(R.string.publication_comment_delete_question)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok) { _, _ -> presenter.deleteComment(comment) }
                        .show()
                }
            }
            .show()
    }

    override fun showUserCommentAlert(comment: Post.Comment) {
        AlertDialog.Builder(this)
            .setItems(arrayOf(getString(R.string.publication_comment_reply))) { _, _ ->
                // A reply starts with a mention of the comment's author.
                etComment.append("@${comment.author.mainAlias ?: comment.author.fullName} ")
                etComment.requestFocus()
            }
            .show()
    }

    override fun onPublicationDeleted() {
        // The flag is set first so that finish reports the deletion to the caller.
        isPostDeleted = true
        finish()
    }

    override fun hideAttachmentRVs() {
        // Runs after a send and when the presenter asks; it empties both pending lists and hides
        // them.
        mediaAdapter.clear()
        filesAdapter.clear()
        rvAttachedMedia.visibility = View.GONE
        rvAttachedFiles.visibility = View.GONE
    }

    override fun onFilePicked(attachment: Attachment) {
        // A refused pick shows the toast and leaves the list unchanged. Otherwise the list is made
        // visible, since emptying it earlier may have hidden it.
        if (isAttachmentsFull()) return showMaxAttachmentsToast()
        filesAdapter.add(attachment)
        rvAttachedFiles.visibility = View.VISIBLE
    }

    override fun onMediaPicked(imagePath: Uri) {
        // Media picks follow the same limit check as files.
        if (isAttachmentsFull()) return showMaxAttachmentsToast()
        mediaAdapter.add(imagePath)
        rvAttachedMedia.visibility = View.VISIBLE
    }

    override fun showVideoButton(it: Boolean) {
        isVideoAvailable = it
    }

    override fun showUploadVideoNotAllowedError() {
        toast(R.string.publication_video_not_allowed)
    }

    override fun showMaxAttachmentsToast(maxCount: Int) {
        toast(getString(R.string.publication_max_attachments, maxCount))
    }

    override fun showLoadingDialog() {
        // The dialog is indeterminate and not cancelable, and the reference is kept so
        // dismissLoadingDialog can close it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.data_loading_message), true, false)
    }

    override fun dismissLoadingDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun showEmpty() {
        switchToEmpty()
    }

    override fun changePoll(adapterPosition: Int, pollData: Post.PollData, isRepost: Boolean) {
        // True when at least one option carries this user's vote.
        val isVoted = pollData.options.map { it.votes.isVoted }.contains(true)
        // For a normal post the poll is on the post itself. For a repost it is on the first shared
        // message, which is swapped into a copied list, while the outer post keeps the voted
        // flags.
        val newPost = if (!isRepost) {
            post.copy(pollData = pollData, isVoted = isVoted, isChangedVotedState = isVoted)
        } else {
            val sharedPost = post.sharedMessages.data[0].copy(pollData = pollData)
            post.copy(sharedMessages = post.sharedMessages.copy(data = listOf(sharedPost)), isVoted = isVoted, isChangedVotedState = isVoted)
        }
        // The copy replaces the item at adapterPosition.
        adapter.replace(newPost, adapterPosition)
    }

    // CommentDelegate.Callback

    override fun onCommentUserClick(position: Int) {
        // Comment callbacks pass adapter positions, so the item at that position is cast to a
        // comment.
        openUserProfile((adapter.items[position] as Post.Comment).author.id)
    }

    override fun onCommentLikeClick(position: Int) {
        presenter.changeCommentLikeState(adapter.items[position] as Post.Comment, position)
    }

    override fun onCommentLongClick(position: Int) {
        presenter.showCommentAlert(adapter.items[position] as Post.Comment)
    }

    override fun onCommentMediaClick(media: List<Attachment>, position: Int) {
        onImageAttachmentClick(media, position)
    }

    override fun onCommentFileClick(attachment: Attachment) {
        onFileAttachmentClick(attachment)
    }

    // PublicationDelegate.Callback

    override fun onUserClick(position: Int) {
        // The position is not used: the author is read from the post at item 0.
        openUserProfile(post.author.id)
    }

    override fun onUserClick(user: Post.UserShortInfo) {
        openUserProfile(user.id)
    }

    override fun onRepostUserClick(position: Int) {
        // Repost callbacks here and below read the first shared message of the post.
        openUserProfile(post.sharedMessages.data[0].author.id)
    }

    override fun onGroupClick(position: Int) {
        post.group?.id?.let { startActivity(GroupActivity.createIntent(this, it)) }
    }

    override fun onRepostGroupClick(position: Int) {
        post.sharedMessages.data[0].group?.id?.let { startActivity(GroupActivity.createIntent(this, it)) }
    }

    override fun onAnnouncementImageClick(position: Int) {
        showAnnouncementImage(post)
    }

    override fun onRepostAnnouncementImageClick(position: Int) {
        showAnnouncementImage(post.sharedMessages.data[0])
    }

    private fun showAnnouncementImage(post: Post) {
        // Nothing opens without announcement images or a large image; the small image is passed as
        // the second value.
        val images = post.announcementImages ?: return
        images.largeImage?.let { startActivity(FullScreenActivity.createIntent(this, listOf(FullscreenData(it, images.smallImage)), 0)) }
    }

    override fun onItemMenuClick(view: View, position: Int) {
        val popupMenu = PopupMenu(this, view, Gravity.END)
        // Each entry is added only when allowed: edit if the presenter allows it, delete if the
        // post permits, revote if offered, and complain unless the author is the current user.
        if (presenter.isEditablePost()) {
            popupMenu.menu.add(R.string.publications_popup_edit).setOnMenuItemClickListener {
                startActivityForResult(EditPostActivity.editPost(this, post.id), REQUEST_EDIT_POST)
                true
            }
        }
        if (post.canDeletePost) {
            popupMenu.menu.add(R.string.publications_popup_delete).setOnMenuItemClickListener {
                AlertDialog.Builder(this)
                    .setMessage(R.string.publication_delete_question)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { _, _ -> presenter.deletePublication() }
                    .show()
                true
            }
        }
        if (post.showingRevoteButton) {
            popupMenu.menu.add(R.string.publication_revote).setOnMenuItemClickListener {
                // The flags are cleared on the post object itself, and then the post is voted with
                // an empty option list. The third argument is true when the post has no poll of
                // its own.
                post.isVotingBlocked = false
                post.showingRevoteButton = false
                presenter.votePost(post.id, emptyList(), post.pollData == null, position)
                true
            }
        }
        if (!presenter.isAuthorMyUser(post)) {
            popupMenu.menu.add(R.string.publication_complain).setOnMenuItemClickListener {
                startActivity(ComplaintActivity.openPostComplaint(this, post.id))
                true
            }
        }
        popupMenu.show()
    }

    override fun onItemShareClick(view: View, position: Int) {
        val popupMenu = PopupMenu(this, view, Gravity.END)
        popupMenu.menu.add(R.string.publication_share).setOnMenuItemClickListener {
            startActivity(GroupsListActivity.forRepostInGroup(this, post.id))
            true
        }
        popupMenu.menu.add(R.string.publication_share_somewhere_else).setOnMenuItemClickListener {
            // The text is the configured base url without its trailing slash plus the details path
            // and id. Example: a base ending in a slash and id 42 end in /UserItems/Details/42.
            val text = Injection.provideNetworkSettings(this).baseUrl.orEmpty().removeSuffix("/") + "/UserItems/Details/" + post.id
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, text)
                .setType("text/plain"), null))
            true
        }
        popupMenu.show()
    }

    override fun onLinkClick(position: Int, isRepost: Boolean) {
        val linkPost = if (isRepost) post.sharedMessages.data[0] else post
        // A repost link is taken from the first shared message; a post without a link or url opens
        // nothing.
        linkPost.attachedLink?.url?.let { ContextUtils.showBrowserLink(this, it) }
    }

    override fun onImageAttachmentClick(images: List<Attachment>, pos: Int) {
        val attachment = images[pos]
        // A video opens in the player; photos open in the gallery at the tapped one.
        if (attachment.isVideoOrAudio) return onFileAttachmentClick(attachment)
        // Only attachments with an image count, and the start index is taken in that filtered
        // list. Example: tapping the second photo in [file, photo A, photo B] gives [A, B]
        // starting at index 1. Each image is expected to have a large url.
        val photos = images.mapNotNull { it.image }.map { FullscreenData(it.urlLarge!!, it.urlSmall) }
        startActivity(FullScreenActivity.createIntent(this, photos, images.filter { it.image != null }.indexOf(attachment)))
    }

    override fun onFileAttachmentClick(attachment: Attachment) {
        attachmentRouter.process(this, attachment)
    }

    override fun onWikiClick(wikie: AttachedWikiesShort) {
        startActivity(WikiActivity.createIntent(this, wikie.id, wikie.name))
    }

    override fun onBadgeClick(position: Int, isRepost: Boolean) {
        val badgePost = if (isRepost) post.sharedMessages.data[0] else post
        badgePost.attachedBadge?.let { startActivity(RewardInfoActivity.createIntent(this, it.id)) }
    }

    override fun onAddNewVariant(text: String, position: Int) {
        // The poll is taken from the post itself, or from its repost when the post has no poll of
        // its own.
        val pollPost = if (post.pollData == null) post.sharedMessages.data[0] else post
        presenter.addNewPollOption(pollPost, text, position)
    }

    override fun onPollOptionClick(clickedItem: Any, isVoted: List<Int>, pos: Int, adapterPosition: Int,
                                   manager: PollOptionsManager, isRepost: Boolean) {
        // Taps are ignored while voting is blocked; the revote entry in the item menu clears the
        // block.
        if (post.isVotingBlocked) return
        val pollPost = if (isRepost) post.sharedMessages.data[0] else post
        presenter.changeVoteState(pollPost, isVoted, clickedItem, pos, adapterPosition, manager, isRepost,
            pollPost.pollData!!.isMultipleChoice)
    }

    override fun onVoteButtonClick(adapterPosition: Int) {
        presenter.onVoteButtonClick(post, adapterPosition)
    }

    override fun onEventChangeType(adapterPosition: Int, attendanceType: Post.EventAttendanceType) {
        val eventData = post.eventData ?: return
        // The event data is changed in place and the row redrawn at once, before the presenter
        // sends the status.
        eventData.attending = attendanceType
        adapter.notifyItemChanged(adapterPosition)
        presenter.changeStatus(post.id, attendanceType.string)
    }

    override fun onAddEventToCalendarClick(adapterPosition: Int) {
        post.eventData?.let { startActivity(EventToCalendarIntentCreator.createIntent(it)) }
    }

    override fun onDetailsClick(adapterPosition: Int) {
        post.pollData?.let { startActivity(PollDetailsActivity.createIntent(this, it, post.id)) }
    }

    override fun onLikeClick(adapterPosition: Int) {
        presenter.changePostLikeState(post)
    }

    override fun onRepostClick(adapterPosition: Int) {
        // Opens the shared original post in a new instance of this screen.
        startActivity(createIntent(this, post.sharedMessages.data[0].id))
    }

    override fun focusedCallback(view: View?) {
        // Focus is requested first, and the keyboard 200 ms later, after the focus request has
        // been handled.
        view?.requestFocus()
        view?.postDelayed({
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
        }, 200)
    }
}

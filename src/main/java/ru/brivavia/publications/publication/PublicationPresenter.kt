/*
 * Drives the screen for a single publication. It loads the current user and the post together,
 * pages through the comments, and handles post and comment likes, creating, editing and deleting
 * comments, picking attachments, downloads and deleting the publication, reporting every outcome
 * through the View interface. Each asynchronous call is added to the inherited subscriptions and
 * is mostly observed on uiScheduler. The like and comment methods read post and myUser, which
 * loadStartData assigns, so start() must have succeeded before they are used. currentComment
 * decides whether sendComment creates or edits, and like toggles update the view first and revert
 * if the request fails.
 */
package ru.brivavia.publications.publication

import android.app.Activity
import android.net.Uri

import androidx.collection.LongSparseArray

import com.amplitude.api.Amplitude

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.observers.DisposableSingleObserver

import java.io.File

import ru.brivavia.chat.chats.single.future.toMessageFiles
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.device.FileDataSource
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.device.VideoDataSource
import ru.brivavia.domain.events.ChangeEventAttendanceStatus
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.files.UploadFiles
import ru.brivavia.domain.publications.AddOption
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.ChangeCommentLike
import ru.brivavia.domain.publications.ChangePollVote
import ru.brivavia.domain.publications.ChangePostLike
import ru.brivavia.domain.publications.DeleteComment
import ru.brivavia.domain.publications.DeletePublication
import ru.brivavia.domain.publications.EditPublicationComment
import ru.brivavia.domain.publications.GetEditedPost
import ru.brivavia.domain.publications.GetMoreComments
import ru.brivavia.domain.publications.GetPlainComment
import ru.brivavia.domain.publications.GetPublication
import ru.brivavia.domain.publications.HideAllUserPublications
import ru.brivavia.domain.publications.HidePublication
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.Publication
import ru.brivavia.domain.publications.SaveEditedPost
import ru.brivavia.domain.publications.SendPublicationComment
import ru.brivavia.domain.publications.UpdateVotedOptions
import ru.brivavia.domain.users.User
import ru.brivavia.publications.BasePublicationsPresenter
import ru.brivavia.publications.LikesProcessor
import ru.brivavia.utils.FileHandlingUtils
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

/**
 * Bound to the one publication given by postId, which every load, comment and delete request uses;
 * addOption, updateVotedOptions and uiScheduler are also handed to the base presenter.
 */
class PublicationPresenter(
    private val view: View,
    val photoDataSource: PhotoDataSource,
    val videoDataSource: VideoDataSource,
    val fileDataSource: FileDataSource,

    private val localDataSource: LocalDataSource,
    private val getMyOfflineUser: GetMyOfflineUser,

    private val downloadFile: DownloadFile,

    private val getPublication: GetPublication,
    private val getMoreComments: GetMoreComments,


    private val deletePublication: DeletePublication,
    private val hidePublication: HidePublication,
    private val hideAllUserPublications: HideAllUserPublications,
    private val changePostLike: ChangePostLike,
    private val sendPublicationComment: SendPublicationComment,
    private val editPublicationComment: EditPublicationComment,
    private val changeCommentLike: ChangeCommentLike,
    changePollVote: ChangePollVote,
    private val uploadFiles: UploadFiles,
    private val saveEditedPost: SaveEditedPost,
    private val deleteComment: DeleteComment,
    private val getEditedPost: GetEditedPost,
    private val getPlainComment: GetPlainComment,
    private val updateVotedOptions: UpdateVotedOptions,
    private val addOption: AddOption,
    private val changeEventStatus: ChangeEventAttendanceStatus,
    @UiThread private val uiScheduler: Scheduler,
    private val postId: Long
) : BasePublicationsPresenter(
    view,
    addOption,
    updateVotedOptions,
    uiScheduler) {

    /**
     * Reading this before loadStartData succeeds throws, because it is lateinit. It is replaced
     * after each send, edit and post like change.
     */
    lateinit var post: Post
    /**
     * When this is non-null, the next sendComment edits this comment rather than posting a new
     * one.
     */
    private var currentComment: Post.Comment? = null
    /**
     * Set once a page arrives without a next-page URL. Only reloadPublication clears it again.
     */
    private var isNoMoreData: Boolean = false
    /**
     * Stops overlapping post like requests. It is set before the request and cleared in
     * doAfterTerminate, on success or error.
     */
    private var blockPostLikeChange = false
    /**
     * Keys are the ids of comments with a like request in flight; the presence of a key, not its
     * value, blocks a second tap.
     */
    private var likeChangeBlocks = LongSparseArray<Boolean>()
    /**
     * Assigned only when a comment page reports a further URL.
     */
    private lateinit var loadMoreUrl: String

    override fun start() {
        loadStartData()
    }

    /**
     * Observed on the main thread rather than uiScheduler; success and failure are only logged,
     * and the view is not told.
     */
    fun changeStatus(eventId: Long, status: String) {
        subscriptions.plusAssign(changeEventStatus
                .execute(ChangeEventAttendanceStatus.Params(eventId, status)).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ Timber.i("Successfully changed!") }
                ) { Timber.e(it)
                })
    }

    /**
     * Clearing the flag lets the reload recompute paging from the fresh first page.
     */
    fun reloadPublication() {
        isNoMoreData = false
        loadStartData()
    }


    /**
     * The single capture is wrapped in a list so it goes through the same getMedia path as the
     * multi-select pickers.
     */
    fun makePhotoByCamera(activity: Activity) {
        photoDataSource.makePhotoByCamera(activity).map { listOf(it) }.getMedia()
    }

    fun pickPhotoFromGallery(activity: Activity) {
        photoDataSource.pickPhotosFromGallery(activity, isMultiplePhotoSelection = true).getMedia()
    }

    fun makeVideoByCamera(activity: Activity) {
        videoDataSource.makeVideoByCamera(activity).map { listOf(it) }.getMedia()
    }

    fun pickVideoFromGallery(activity: Activity) {
        videoDataSource.pickVideosFromGallery(isMultipleVideoSelection = true, activity = activity)
            .getMedia()
    }

    /**
     * isFile = true sends each picked file through onFilePicked instead of the media list.
     */
    fun pickFileFromGallery(activity: Activity) {
        fileDataSource.pickFileFromSystem(isMultipleSelection = true, activity = activity)
            .getMedia(isFile = true)
    }

    /**
     * Builds an Attachment from a local file, passing the local path in both the first and fourth
     * positions, and hands it straight to the view.
     */
    fun onFilePicked(file: File) {
        Timber.i("File exists: ${file.exists()}")
        val path = file.path
        val mimeFromLocal = FileHandlingUtils.getMimeTypeFromLocal(path)
        val name = file.name
        val length = file.length()
        Timber.i("Path: $path, name: $name, mime: $mimeFromLocal")
        val attachment = Attachment(path, name, mimeFromLocal, path, length)
        // Keeps the File object itself on the attachment as well as its path.
        attachment.chosenFile = file

        view.onFilePicked(attachment)
    }

    /**
     * Shared subscriber for every picker: it subscribes and observes on uiScheduler, and on
     * failure it only logs, so the view gets no error callback.
     */
    private fun Single<List<File>>.getMedia(isFile: Boolean = false) {
        subscriptions.plusAssign(this.subscribeOn(uiScheduler)
            .observeOn(uiScheduler)
            .subscribeWith(object : DisposableSingleObserver<List<File>>() {
                override fun onSuccess(files: List<File>) {
                    // Picked documents become attachments, photos and videos go to the media list
                    if (isFile) {
                        files.forEach { onFilePicked(it) }
                    } else {
                        files.forEach { view.onMediaPicked(Uri.fromFile(it)) }
                    }
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                }
            }))
    }

    /**
     * zip waits for both the offline user and the publication, fetched in LAST_PAGE comments mode.
     * If either fails, the pair is never built and processError runs.
     */
    private fun loadStartData() {
        subscriptions.plusAssign(Single.zip(
        getMyOfflineUser.execute(null), getPublication
            .execute(GetPublication.Params(postId, Publication.CommentsMode.LAST_PAGE)),
        BiFunction { user: User, post: Post -> Pair(user, post) })
        .observeOn(uiScheduler).subscribe({
                    myUser = it.first
                    post = it.second
                    // The menu appears if the post can be either edited or deleted.
                    post.showingMenu = post.isEditable || post.canDeletePost
                    // Poll data comes from the post itself, else from the first shared message,
                    // else it is null.
                    val pollData = when {
                        post.pollData != null -> post.pollData
                        post.sharedMessages.data.isNotEmpty() -> post.sharedMessages.data[0].pollData
                        else -> null
                    }
                    val noPollData = pollData == null
                    when {
                        noPollData -> {
                            post.showingRevoteButton = false
                            post.isVotingBlocked = false
                        }
                        !noPollData -> {
                            // Voted means any option is marked as voted; for example, options
                            // voted [false, true, false] give true, so the revote button shows and
                            // voting is blocked.
                            val voted = pollData!!.options.map { it.votes.isVoted }.contains(true)
                            post.showingRevoteButton = voted
                            post.isVotingBlocked = voted
                        }
                    }

                    val commentList = post.comments.data
                    // A null next-page URL marks the last page.
                    val isLastPage = post.comments.loadMoreUrl == null
                    when {
                        isLastPage -> isNoMoreData = true
                        !isLastPage -> loadMoreUrl = post.comments.loadMoreUrl!!
                    }
                    // hasMoreComments is the inverse of isNoMoreData.
                    view.onStartDataLoaded(it.first, it.second, commentList, !isNoMoreData)
                }) { processError(it) })
    }

    fun loadMoreComments() {
        // Once comments are exhausted, the view still gets an empty list with hasMoreComments
        // false, and no request is made.
        if (isNoMoreData) {
            view.showMoreComments(emptyList(), !isNoMoreData)
        } else {
            subscriptions.plusAssign(getMoreComments.execute(GetMoreComments.Params(loadMoreUrl)
            ).observeOn(uiScheduler).subscribe({
                // Same paging rule as loadStartData: a null URL ends paging, otherwise the URL is
                // stored for the next call.
                val isLastPage = it.loadMoreUrl == null
                when {
                    isLastPage -> isNoMoreData = true
                    !isLastPage -> loadMoreUrl = it.loadMoreUrl!!
                }
                view.showMoreComments(it.data, !isNoMoreData)
            }) { processError(it) })
        }
    }

    /**
     * Success is ignored; only failures reach processError.
     */
    fun savePublication(post: Post) {
        subscriptions.plusAssign(saveEditedPost.execute(SaveEditedPost.Params(post)).observeOn(uiScheduler)
            .subscribe({}, { processError(it) }))
    }

    /**
     * The comment is removed from the list only after the server confirms; a failure is just
     * logged.
     */
    fun deleteComment(comment: Post.Comment) {
        subscriptions.plusAssign(deleteComment.execute(DeleteComment.Params(comment)).observeOn(uiScheduler)
            .subscribe({
                view.removeCommentFromList(comment)
            }) {
                Timber.e(it)
            })
    }

    /**
     * Leaves edit mode, so the next sendComment creates a new comment.
     */
    fun releaseCommentEditing() {
        currentComment = null
        view.releaseCommentEditing()
    }

    fun checkIfVideoAvailable() {
        subscriptions.plusAssign(localDataSource.myUser().map { myUser ->
            myUser.canUploadVideo
        }.subscribe({
            // A null canUploadVideo is treated as allowed.
            view.showVideoButton(it ?: true)
        }) {
            Timber.e(it)
        })
    }


    /**
     * Fetches the comment's plain text for editing. If that fails, it falls back to bodyHtml, and
     * in both cases it sets currentComment, which puts sendComment into edit mode.
     */
    fun editComment(comment: Post.Comment) {
        subscriptions.plusAssign(getPlainComment
            .execute(GetPlainComment.Params(comment.id))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.setCommentText(it)
                currentComment = comment
            }
            ) {
                Timber.e(it)
                currentComment = comment
                view.setCommentText(comment.bodyHtml)
            })
    }

    fun deletePublication() {
        view.showLoadingDialog()
        subscriptions.plusAssign(deletePublication.execute(DeletePublication.Params(postId))
            .observeOn(uiScheduler)
            .doAfterTerminate { view.dismissLoadingDialog() }
            .subscribe({
                view.onPublicationDeleted()
            }) { processError(it) })

    }

    /**
     * The post passed in replaces the stored one, and isLiked is the state before the toggle. The
     * view is updated at once. If the request fails, changeViewPostLikeState(!isLiked) undoes it:
     * not liked → shown liked → error → called with true → shown not liked.
     */
    fun changePostLikeState(post: Post) {
        if (blockPostLikeChange) return
        this.post = post
        blockPostLikeChange = true

        val myUserId = myUser.id
        val isLiked = LikesProcessor.isLikedByMe(myUserId, post)

        changeViewPostLikeState(isLiked)
        subscriptions.plusAssign(changePostLike.execute(ChangePostLike.Params(isLiked, post.id))
            .observeOn(uiScheduler)
            .doAfterTerminate { blockPostLikeChange = false }
            .subscribe({
            }) { changeViewPostLikeState(!isLiked) })
    }

    /**
     * isLiked is the state before the change. The analytics event name and the like list are both
     * derived from its inverse, so the view shows the toggled state.
     */
    private fun changeViewPostLikeState(isLiked: Boolean) {
        val likeStateStringy = if (!isLiked) "liked post" else "removed like from post"
        Amplitude.getInstance().logEvent("Publication: $likeStateStringy")
        post = post.copy(likes = LikesProcessor.proceedLikeChange(
            myUser,
            post,
            !isLiked
        ))
        view.changePost(post)
    }

    private fun isMyComment(comment: Post.Comment) = myUser.id == comment.author.id

    /**
     * Comments by the current user, matched by author id, get a different alert from other users'
     * comments.
     */
    fun showCommentAlert(comment: Post.Comment) {
        val isMyComment = isMyComment(comment)
        if (isMyComment) {
            view.showMyCommentAlert(comment)
        } else if (!isMyComment) {
            view.showUserCommentAlert(comment)
        }
    }

    fun sendComment(
        message: String,
        mediaAttachments: List<Uri>?,
        fileAttachments: List<Uri>?
    ) {
        // Edit mode is decided only by currentComment being set, through editComment.
        val isNewComment = currentComment == null
        when {
            isNewComment -> sendNewComment(message, mediaAttachments, fileAttachments)
            !isNewComment -> updateExistingComment(message)
        }
    }

    /**
     * Uris without a path are dropped, and a null list yields an empty one.
     */
    fun getFiles(files: List<Uri>?) = files?.mapNotNull { it.path } ?: listOf()

    /**
     * Uploads the attachments, posts the comment with the upload result, then re-fetches the
     * publication with a null comments mode. The last comment in the returned list is taken as the
     * one just sent.
     */
    private fun sendNewComment(
        message: String,
        mediaAttachments: List<Uri>?,
        fileAttachments: List<Uri>?
    ) {
        // Media paths come before file paths in the upload list.
        val filePaths: List<String> = getFiles(mediaAttachments) + getFiles(fileAttachments)
        subscriptions.plusAssign(uploadFiles.execute(UploadFiles.Params(filePaths.toMessageFiles()))
            .flatMapCompletable {
                sendPublicationComment.execute(
                    SendPublicationComment.Params(
                        postId,
                        message.trim(),
                        it
                    )
                )
            }
            .andThen(getPublication.execute(GetPublication.Params(postId, null)))
            .observeOn(uiScheduler)
            .subscribe({ post ->
                this.post = post
                val commentsList = this.post.comments.data
                val newComment = commentsList[commentsList.size - 1]
                view.onMessageSended(newComment)
                view.changePost(post)
            }) { processError(it) })
    }

    /**
     * Finds currentComment's position in post.comments.data by id, or returns -1 if it is absent.
     * currentComment must be non-null.
     */
    private fun getCommentIndex(): Int {
        post.comments.data.forEach { comment ->
            val commentIndex = post.comments.data.indexOf(comment)
            if (comment.id == currentComment!!.id) {
                return commentIndex
            }
        }


        return -1
    }

    /**
     * After the edit, the publication is re-fetched and the updated comment is located in it.
     */
    private fun updateExistingComment(message: String) {

        subscriptions.plusAssign(editPublicationComment
                .execute(EditPublicationComment.Params(currentComment!!.id, message.trim()))
                .andThen(getPublication.execute(GetPublication.Params(postId, null)))
                .observeOn(uiScheduler)
                .subscribe({ post ->
                    this.post = post
                    val commentIndex = getCommentIndex()
                    // Cleared before the view callbacks, so the next send creates a new comment
                    // even if the edited one was not found.
                    currentComment = null
                    if (commentIndex >= 0) {
                        // The view position is the list index plus one; for example, index 2 is
                        // reported as position 3.
                        view.onMessageUpdated(post.comments.data[commentIndex], commentIndex + 1)
                    }
                    view.changePost(post)
                    view.releaseCommentEditing()
                }) { processError(it) })

    }

    /**
     * Blocks repeat taps per comment id until the request terminates. The view is updated
     * optimistically.
     */
    fun changeCommentLikeState(comment: Post.Comment, adapterPos: Int) {
        if (likeChangeBlocks.indexOfKey(comment.id) >= 0) return
        likeChangeBlocks.put(comment.id, true)
        val myUserId = myUser.id
        val isLiked = LikesProcessor.isLikedByMe(myUserId, comment)

        val newComment = changeViewCommentLikeState(comment, adapterPos, isLiked)
        subscriptions.plusAssign(changeCommentLike.execute(ChangeCommentLike.Params(isLiked, comment))
            .observeOn(uiScheduler)
            .doAfterTerminate { removeChangeBlock(likeChangeBlocks, comment.id) }
            .subscribe({ }) { changeViewCommentLikeState(newComment, adapterPos, !isLiked) })
    }

    /**
     * Returns the updated copy so the caller can revert from it if the request fails.
     */
    private fun changeViewCommentLikeState(
        comment: Post.Comment,
        adapterPos: Int,
        isLiked: Boolean
    ): Post.Comment {
        val likeStateStringy = if (!isLiked) "liked comment" else "removed like from comment"
        Amplitude.getInstance().logEvent("Publication: $likeStateStringy")
        val newComment = comment.copy(likes = LikesProcessor.proceedLikeChange(
            myUser,
            comment,
            !isLiked
        ))
        view.changeComment(newComment, adapterPos)
        return newComment
    }

    /**
     * Success needs no view update; failures go to processError.
     */
    internal fun downloadFile(sourceUrl: String, filename: String) {
        subscriptions.plusAssign(downloadFile.execute(DownloadFile.Params(sourceUrl, filename))
            .observeOn(uiScheduler)
            .subscribe({
            }) { processError(it) })
    }

    /**
     * Delegates to the base check with the current post, which must already be loaded.
     */
    fun isEditablePost() = isEditablePost(post)

    fun changePublication() {

        // getEditedPost takes no parameters, and whatever post it yields is pushed to the view.
        subscriptions.plusAssign(getEditedPost.execute(null).observeOn(uiScheduler).subscribe({
            view.changePost(it)
        }) {
            Timber.e(it)
        })
    }

    /**
     * Callbacks this presenter drives, on top of the base publication view.
     */
    interface View : BasePublicationsPresenter.View {

        fun hideAttachmentRVs()
        fun onFilePicked(attachment: Attachment)
        fun onMediaPicked(imagePath: Uri)
        fun dismissLoadingDialog()
        fun showVideoButton(it: Boolean)
        fun showUploadVideoNotAllowedError()
        /**
         * Defaults to MAX_ATTACHMENTS_COUNT (10) when no count is given.
         */
        fun showMaxAttachmentsToast(maxCount: Int = MAX_ATTACHMENTS_COUNT)
        fun onStartDataLoaded(
            myUser: User,
            post: Post,
            comments: List<Post.Comment>,
            hasMoreComments: Boolean
        )

        fun showLoadingDialog()

        fun showMoreComments(comments: List<Post.Comment>, hasMoreComments: Boolean)

        fun onPublicationDeleted()

        fun changePost(post: Post)

        fun onMessageSended(comment: Post.Comment)
        fun onMessageUpdated(comment: Post.Comment, position: Int)

        fun removeCommentFromList(comment: Post.Comment)

        fun setCommentText(comment: String)

        fun releaseCommentEditing()

        fun showMyCommentAlert(comment: Post.Comment)

        fun showUserCommentAlert(comment: Post.Comment)

        fun changeComment(comment: Post.Comment, position: Int)
    }

    companion object {
        private const val MAX_ATTACHMENTS_COUNT = 10
    }
}

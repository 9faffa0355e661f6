/*
 * Drives the screen for editing an existing post: it loads the post by id, tells the view whether
 * it is an announcement, and sends the edited text back. The caller must call setPostId before
 * start, since both loading and saving unwrap postId with !! and throw if it is still null. The
 * message type found on load decides which edit use case processPostAction runs. Each edit result
 * is then passed to saveEditedPost before the view is told where to go next.
 */
package ru.brivavia.publications.post

import android.net.Uri

import io.reactivex.Scheduler

import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.device.CompressVideosFromSharing
import ru.brivavia.domain.device.FileDataSource
import ru.brivavia.domain.device.HandleFileFromSharing
import ru.brivavia.domain.device.HandlePhotosFromSharing
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.device.VideoDataSource
import ru.brivavia.domain.publications.EditAnnouncement
import ru.brivavia.domain.publications.EditPublication
import ru.brivavia.domain.publications.GetPublicationWithPlainText
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.Publication
import ru.brivavia.domain.publications.SaveEditedPost

import timber.log.Timber

class EditPostPresenter(
    view: AbsEditPostPresenter.View,
    uiScheduler: Scheduler,
    photoDataSource: PhotoDataSource,
    videoDataSource: VideoDataSource,
    fileDataSource: FileDataSource,
    handleFileFromSharing: HandleFileFromSharing,
    handlePhotoUri: HandlePhotosFromSharing,
    compressVideosFromSharing: CompressVideosFromSharing,
    private val getPublicationWithPlainText: GetPublicationWithPlainText,
    private val editPublication: EditPublication,
    private val editAnnouncement: EditAnnouncement,
    private val saveEditedPost: SaveEditedPost,
    authData: LocalDataSource
) : AbsEditPostPresenter(
    view,
    uiScheduler,
    photoDataSource,
    videoDataSource,
    fileDataSource,
    handleFileFromSharing,
    compressVideosFromSharing,
    handlePhotoUri,
    authData
) {

    /**
     * Set on each successful load; it picks which edit use case runs and whether the title is sent
     * along.
     */
    private var isAnnouncement: Boolean = false
    /**
     * Filled only when an announcement edit is attempted; reloadAction reads it to decide whether
     * to refetch.
     */
    private var title: String? = null

    private var postId: Long? = null

    fun setPostId(postId: Long) {
        this.postId = postId
    }

    override fun start() {
        view.changeScreenToPost()
        view.hideMenu()
        loadPublication()
    }

    private fun loadPublication() {
        view.showLoading()

        // A null postId throws here, before any request is made.
        val params = GetPublicationWithPlainText.Params(postId!!, Publication.CommentsMode.LAST_PAGE)
        // doOnSuccess runs before the subscriber's success lambda, so the view leaves its loading
        // state before fillPostData fills it.
        val subscription = getPublicationWithPlainText.execute(params)
            .observeOn(uiScheduler)
            .doOnSuccess { view.showContent() }
            .subscribe({ post ->
                isAnnouncement = Post.MessageType.ANNOUNCEMENT == post.messageType
                view.fillPostData(post.bodyHtml, isAnnouncement, post.title)
            }, { error ->
                Timber.e(error)
                view.showError(error.message)
            })
        subscriptions += subscription
    }

    private var text: String? = null

    override fun processPostAction(text: String, title: String, imageUris: List<Uri>?) {
        view.showLoading()
        // Recorded before the request, so after a failed save reloadAction redisplays the form
        // instead of fetching the post again.
        this.text = text
        // Plain publications get only the text; the title argument is dropped in that branch, and
        // imageUris is used by neither branch.
        val observable = if (this.isAnnouncement) {
            this.title = title
            editAnnouncement.execute(EditAnnouncement.Params(postId!!, text, title))
        } else {
            editPublication.execute(EditPublication.Params(postId!!, text))
        }

        Timber.i("isVideoChosen: ${isVideoChosen}")
        // Whichever edit ran, its result is saved through saveEditedPost, and the id that call
        // emits is what the view receives.
        val subscription = observable
            .flatMap { editedPost -> saveEditedPost.execute(SaveEditedPost.Params(editedPost)) }
            .observeOn(uiScheduler)
            .subscribe({ postId ->
                val videoChosen = isVideoChosen
                if (videoChosen) {
                    view.showVideoAlertDialog(postId)
                } else if (!videoChosen) {
                    view.onPosted(postId)
                }
            }, { error ->
                Timber.e(error)
                view.showError(error.message)
            })
        subscriptions += subscription
    }

    /**
     * After an edit attempt the form already holds the user's input, so only the content is shown
     * again; otherwise the post is fetched anew.
     */
    override fun reloadAction() {
        if (text != null || title != null) {
            view.showContent()
        } else {
            loadPublication()
        }
    }
}

/*
 * Drives the screen for reposting an existing publication with the user's own text. The shared
 * post's id must be placed in sharedPostId before start; it starts at -1 and is used unchecked.
 * start loads that post and gives the view a preview built from its body, title, author, formatted
 * date and optional group and badge labels. processPostAction then creates the repost, tagging it
 * with the base class's groupId.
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
import ru.brivavia.domain.publications.CreateRepostPublication
import ru.brivavia.domain.publications.GetPublicationWithPlainText
import ru.brivavia.domain.publications.Publication
import ru.brivavia.utils.LocaleProvider

import timber.log.Timber

class SharePostPresenter(
    view: AbsEditPostPresenter.View,
    uiScheduler: Scheduler,
    photoDataSource: PhotoDataSource,
    videoDataSource: VideoDataSource,
    fileDataSource: FileDataSource,
    handleFileFromSharing: HandleFileFromSharing,
    handlePhotoUri: HandlePhotosFromSharing,
    compressVideosFromSharing: CompressVideosFromSharing,
    private val createRepostPublication: CreateRepostPublication,
    private val getPublicationWithPlainText: GetPublicationWithPlainText,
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
    override fun start() {
        view.changeScreenToPost()
        view.hideMenu()
        loadPublication()
    }

    internal var postedIntoColor: Int = -1
    /**
     * Stays -1 until the caller sets it; loadPublication and processPostAction both read it
     * without a check.
     */
    internal var sharedPostId: Long = -1

    private fun loadPublication() {
        view.showLoading()

        val params = GetPublicationWithPlainText.Params(sharedPostId, Publication.CommentsMode.LAST_PAGE)
        val subscription = getPublicationWithPlainText.execute(params)
            .observeOn(uiScheduler)
            .doOnSuccess { view.showContent() }
            .subscribe({ post ->
                val createdAt = LocaleProvider.getFormattedDate(post.createdAt)
                // Null when the post has no group or the group has no title; the view turns a
                // present title into its own label text, and the badge's assignee below is handled
                // the same way.
                val intoGroup = post.group?.title?.let {
                    view.getIntoGroupTitle(it)
                }
                val withBadge = post.attachedBadge?.assignedTo?.let {
                    view.getBadgeTitle(it)
                }
                view.fillRepostData(
                    html = post.bodyHtml,
                    title = post.title,
                    authorName = post.author.fullName,
                    authorPhotoUrl = post.author.photoUrl,
                    createdAt = createdAt,
                    intoGroup = intoGroup,
                    withBadge = withBadge
                )
            }, { error ->
                Timber.e(error)
                view.showError(error.message)
            })
        subscriptions += subscription
    }

    /**
     * Non-null once a repost has been attempted; reloadAction uses it to tell a failed post from a
     * failed load.
     */
    private var text: String? = null

    override fun processPostAction(text: String, title: String, imageUris: List<Uri>?) {
        view.showLoading()
        this.text = text
        // groupId is held by the base class; when it is null, -1 is sent in its place below.
        val groupId = super.groupId

        // Only the text, the shared post id and the group id make up the repost; the title
        // argument and imageUris are not passed on.
        val params = CreateRepostPublication.Params(text, sharedPostId, groupId ?: -1)
        val postingSubscription = createRepostPublication.execute(params)
            .observeOn(uiScheduler)
            .subscribe({ view.onPosted() }, { error ->
                Timber.e(error)
                view.showError(error.message)
            })
        subscriptions += postingSubscription
    }

    /**
     * With text recorded, the preview is already on screen and is simply shown again; otherwise
     * the initial load is retried.
     */
    override fun reloadAction() {
        if (text != null) {
            view.showContent()
        } else {
            loadPublication()
        }
    }
}

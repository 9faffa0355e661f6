/*
 * Abstract base presenter for post editing screens that gathers media from share intents, the
 * camera, the gallery and the system file picker. Every source is turned into a Single of Files
 * and passed to getMedia, which subscribes it, keeps the disposable in the inherited subscriptions
 * and hands each result to the View as an Attachment or as a media Uri. The sharing fields must be
 * filled before checkSharingContents runs, and shared videos are only handled once
 * checkIfVideoAvailable has set isVideoAvailable to true. Subclasses supply the actual publishing
 * and reloading through processPostAction and reloadAction.
 */
package ru.brivavia.publications.post

import android.app.Activity
import android.net.Uri
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.observers.DisposableSingleObserver

import java.io.File
import java.util.Collections

import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.base.utils.UriUtils
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.device.CompressVideosFromSharing
import ru.brivavia.domain.device.FileDataSource
import ru.brivavia.domain.device.HandleFileFromSharing
import ru.brivavia.domain.device.HandlePhotosFromSharing
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.device.VideoDataSource
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post
import ru.brivavia.publications.post.delegates.TopMenuEnum
import ru.brivavia.publications.post.delegates.TopMenuItem
import ru.brivavia.publications.post.delegates.TopMenuItems
import ru.brivavia.publications.publication.user.UserViewModel

import timber.log.Timber

abstract class AbsEditPostPresenter(
    protected val view: View,
    protected val uiScheduler: Scheduler,
    val photoDataSource: PhotoDataSource,
    val videoDataSource: VideoDataSource,
    val fileDataSource: FileDataSource,
    protected val handleFileFromSharing: HandleFileFromSharing,
    protected val compressVideosFromSharing: CompressVideosFromSharing,
    protected val handlePhotoUri: HandlePhotosFromSharing,
    protected val localDataSource: LocalDataSource
) : SubscriptionsPresenter() {

    var groupId: Long? = null
    var isOrdinaryStuffCreatingAllowedInGroup: Boolean? = null
    var isAnnouncementCreatingAllowedInGroup: Boolean? = null
    var areGroupsHidden: Boolean = false

    /**
     * Starts as POST and is replaced by changeScreenMode, which uses it to decide which top menu
     * entry is marked active.
     */
    var currentScreenType: TopMenuEnum = TopMenuEnum.POST

    var awardingUser: UserViewModel? = null

    // Contents from sharing
    var textPlainContent: String? = null
    /**
     * Each non-null value here and in the fields below must be a Uri, because checkSharingContents
     * casts every one with as Uri and a different Parcelable would throw ClassCastException.
     */
    var imageContent: Parcelable? = null
    var multipleImageContent: ArrayList<Parcelable>? = null
    var videoContent: Parcelable? = null
    var multipleVideoContent: ArrayList<Parcelable>? = null
    var documentContent: Parcelable? = null
    var multipleDocumentContent: ArrayList<Parcelable>? = null
    var announcementImage: Uri? = null

    var canPublishAnnouncementsToLeastOneGroup = true
    var isAnnouncementHidden = false
    var isAnnouncementCreatingAllowed = true

    /**
     * Stays false until checkIfVideoAvailable succeeds, so shared videos are ignored if
     * checkSharingContents runs first.
     */
    var isVideoAvailable = false
    var isVideoChosen = false
    var canPublishToNetwork = false

    /**
     * Handles each kind of shared content independently, so one share can add text, photos, videos
     * and documents in one pass. Text goes straight to the view, while every media kind goes
     * through getMedia with isFile left false. Shared documents therefore reach view.onMediaPicked
     * as Uris, not view.onFilePicked.
     */
    fun checkSharingContents() {
        // Text from sharing
        textPlainContent?.let { text -> view.addText(text) }

        // Photo from sharing
        if (imageContent != null) {
            // A single shared image is wrapped in a one-element list. A path that cannot be
            // resolved is still passed to the use case as an empty string.
            getMedia(
                handlePhotoUri.execute(
                    HandlePhotosFromSharing.Params(
                        listOf(
                            UriUtils.getPath(
                                MainApp.instance,
                                imageContent as Uri
                            ) ?: ""
                        )
                    )
                )
            )
        }
        // Unresolvable images become empty strings in the list, so the list keeps one entry per
        // shared Uri.
        multipleImageContent?.let { images ->
            getMedia(
                handlePhotoUri.execute(
                    HandlePhotosFromSharing.Params(
                        images.map {
                            UriUtils.getPath(
                                MainApp.instance,
                                it as Uri
                            ) ?: ""
                        }
                    )
                )
            )
        }
        // Video from sharing
        if (isVideoAvailable) {
            // The path is resolved on the calling thread, before the Single exists, and only the
            // File creation is deferred.
            if (videoContent != null) {
                val path = UriUtils.getPath(
                    MainApp.instance,
                    videoContent as Uri
                ) ?: ""
                // If the Uri could not be resolved, the filter leaves an empty list, so onSuccess
                // runs but informs the view of nothing.
                getMedia(
                    Single.fromCallable { listOf(path).filter { it.isNotEmpty() }.map { File(it) } }
                )
            }
            // All paths are resolved before the Single is created. Unresolvable entries become
            // empty strings, which are dropped before any File is built.
            multipleVideoContent?.let { videos ->
                val array = videos.map {
                    UriUtils.getPath(
                        MainApp.instance,
                        it as Uri
                    ) ?: ""
                }
                getMedia(
                    Single.fromCallable { array.filter { it.isNotEmpty() }.map { File(it) } }
                )
            }
        }
        // Document from sharing
        if (documentContent != null) {
            // Unlike the video branches, empty paths are not filtered here and reach
            // HandleFileFromSharing unchanged.
            getMedia(
                handleFileFromSharing.execute(
                    HandleFileFromSharing.Params(
                        listOf(
                            UriUtils.getPath(
                                MainApp.instance,
                                documentContent as Uri
                            ) ?: ""
                        )
                    )
                )
            )
        }
        // The lambda parameter holds the shared documents despite its name. Each Uri is resolved
        // the same way as for a single document.
        multipleDocumentContent?.let { videos ->
            getMedia(
                handleFileFromSharing.execute(
                    HandleFileFromSharing.Params(
                        videos.map {
                            UriUtils.getPath(
                                MainApp.instance,
                                it as Uri
                            ) ?: ""
                        }
                    )
                )
            )
        }
    }

    /**
     * title defaults to an empty string, so callers without a title field can leave it out.
     */
    abstract fun processPostAction(text: String, title: String = EMPTY_TITLE, imageUris: List<Uri>?)
    abstract fun reloadAction()

    /**
     * Marks the chosen entry active in a mutable copy of the menu list and switches the screen.
     * For example, choosing EVENT sets isActive only on the EVENT entry, calls changeScreenToEvent
     * and then sends the updated list to resetTopMenu. When isAnnouncementHidden is true, the list
     * without announcements is used.
     */
    fun changeScreenMode(item: TopMenuItem) {
        currentScreenType = item.id
        val topMenuItems = if (isAnnouncementHidden){
            TopMenuItems.NO_ANNOUNCEMENT.toMutableList()
        } else {
            TopMenuItems.ALL.toMutableList()
        }
        topMenuItems.forEach {
            it.isActive = it.id == currentScreenType
        }
        when (item.id) {
            TopMenuEnum.AWARD -> view.changeScreenToAward()
            TopMenuEnum.POST -> view.changeScreenToPost()
            TopMenuEnum.ANNOUNCEMENT -> view.changeScreenToAnnouncement()
            TopMenuEnum.EVENT -> view.changeScreenToEvent()
            TopMenuEnum.SURVEY -> view.changeScreenToSurvey()
            TopMenuEnum.IDEA -> view.changeScreenToIdea()
            else -> {}
        }
        view.resetTopMenu(topMenuItems)
    }

    /**
     * A null canUploadVideo counts as allowed, through it ?: true. On error the failure is only
     * logged and isVideoAvailable keeps its previous value.
     */
    fun checkIfVideoAvailable() {
        subscriptions += localDataSource.myUser().map { user ->
            user.canUploadVideo
        }.subscribe({
            isVideoAvailable = it ?: true
            view.showVideoButton(isVideoAvailable)
        }, {
            Timber.e(it)
        })
    }

    fun addHashTag(topicName: String) {
        // The trailing space separates the inserted tag from what is typed next. For example,
        // "news" is inserted as "#news ".
        view.addText("#$topicName ")
    }

    fun addUserLink(userAlias: String) {
        view.addText("@$userAlias ")
    }

    fun setAwarding(user: UserViewModel) {
        // Stored so the award flow can read the chosen user later. The view only receives the
        // name.
        awardingUser = user
        view.setAwardingUser(user.name)
    }

    fun makePhotoByCamera(activity: Activity, isFromPreview: Boolean = false) {
        // The camera source returns one File, which is wrapped into a list to match the type
        // getMedia accepts.
        getMedia(photoDataSource.makePhotoByCamera(activity).map { Collections.singletonList(it) }, isFromPreview = isFromPreview)
    }

    fun pickFileFromSystem(activity: Activity) {
        // isFile routes the result through onFilePicked, so the view receives Attachment objects
        // instead of media Uris.
        getMedia(fileDataSource.pickFileFromSystem(true, activity), isFile = true)
    }

    fun pickPhotoFromGallery(activity: Activity, isFromPreview: Boolean = false) {
        getMedia(photoDataSource.pickPhotosFromGallery(activity, true), isFromPreview = isFromPreview)
    }

    fun makeVideoByCamera(activity: Activity) {
        getMedia(videoDataSource.makeVideoByCamera(activity).map { Collections.singletonList(it) })
    }

    fun pickVideoFromGallery(activity: Activity) {
        getMedia(videoDataSource.pickVideosFromGallery(true, activity))
    }

    /**
     * Turns a local File into an Attachment without uploading it. For "/sdcard/a/report.pdf", name
     * becomes "report.pdf" and type becomes "pdf", which is the extension without the dot and not
     * a MIME type. A file without an extension gets an empty type.
     */
    fun onFilePicked(file: File) {
        Timber.i("File exists: ${file.exists()}")
        val path = file.path
        val title = file.name
        val size = file.length()
        val mime = file.extension
        Timber.i("Path: $path, name: $title, mime: $mime")
        // id and url receive the full path, while name holds only the file name.
        val fileToAdd = Attachment(id = path, name = title, type = mime,
            url = path, size = size)
        // Keeps the File itself on the attachment, next to the path strings.
        fileToAdd.chosenFile = file
        view.onFilePicked(fileToAdd)
    }

    /**
     * Shared sink for every media source. Both subscribeOn and observeOn use uiScheduler, so the
     * source work and the view callbacks run on that scheduler. The disposable joins
     * subscriptions, so it is released together with the presenter's other subscriptions.
     */
    private fun getMedia(
        action: Single<List<File>>,
        isFile: Boolean = false,
        isFromPreview: Boolean = false
    ) {
        subscriptions += action.subscribeOn(uiScheduler).observeOn(uiScheduler)
            .subscribeWith(object : DisposableSingleObserver<List<File>>() {

                override fun onSuccess(files: List<File>) {
                    if (isFile) {
                        // Only the file branch drops Files that do not exist on disk. The media
                        // branch forwards every File as a file Uri.
                        files.filter { it.exists() }.forEach { onFilePicked(it) }
                    } else {
                        files.map(Uri::fromFile).forEach { view.onMediaPicked(it, isFromPreview) }
                    }
                }

                override fun onError(error: Throwable) {
                    Timber.e(error, "Couldn't get media")
                    // When the error has no message, the view gets an empty string.
                    view.showError(error.message ?: "")
                }
            })
    }

    companion object {
        private const val EMPTY_TITLE = ""
    }

    /**
     * Contract that a screen implements to receive text, media, menu state and publishing results
     * from the presenter.
     */
    interface View {
        fun showError(message: String?)
        fun showLoading()
        fun showContent()
        fun displayGroupsSelection(areGroupsHidden: Boolean, canPublishToNetwork: Boolean)

        fun changeScreenToAward()
        fun changeScreenToIdea()
        fun changeScreenToEvent()
        fun changeScreenToAnnouncement()
        fun changeScreenToPost()
        fun changeScreenToSurvey()
        fun resetTopMenu(items: List<TopMenuItem>)
        fun setupTopMenu(isAnnouncementHidden: Boolean, isOtherHidden: Boolean)

        fun fillRepostData(
            html: String, title: String?, authorName: String?,
            authorPhotoUrl: String?, createdAt: String,
            intoGroup: Spanned?, withBadge: Spanned?)

        fun setAwardingUser(text: String)
        fun getBadgeTitle(assignedTo: List<Post.UserShortInfo>?): SpannableStringBuilder
        fun fillPostData(text: String, editTitle: Boolean = false, title: String? = null, imageUris: List<Uri>? = null)
        /**
         * Receives a file Uri built by Uri.fromFile. isFromPreview is passed through unchanged
         * from the camera and gallery calls.
         */
        fun onMediaPicked(imagePath: Uri, isFromPreview: Boolean)
        fun getIntoGroupTitle(title: String): Spanned
        fun onPosted(postId: Long? = null)
        fun onDeniedPermission(message: String)
        fun onNeverAskedAgainPermission(message: String)
        fun showMessage(text: Int)

        fun showVideoAlertDialog(postId: Long?)
        fun showAwardAlertDialog(postId: Long? = null)
        fun showVideoButton(isAvailable: Boolean?)
        fun onFilePicked(attachment: Attachment)

        fun hideMenu()
        fun addText(text: String)
        fun onDatePicked(text: String, isStart: Boolean)
        fun onTimePicked(text: String, isStart: Boolean)
    }
}

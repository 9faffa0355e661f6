/*
 * Drives the create-publication screen: it decides which publication types and group options the
 * view offers, keeps an event's start and finish times, and sends each kind of publication through
 * its own use case. start loads the offline state, sets the permission flags and then calls
 * setupScreen, which switches the view to the current screen type and configures the top menu and
 * group selection. The date and time pickers write into two shared Calendar fields that
 * createEvent and isDateTimeOkay later read. Posts and announcements first turn picked URIs into
 * file paths, compressing videos, then upload them and create the publication with the returned
 * file ids. Each create call shows loading first and ends in a success callback on the view or in
 * showError.
 */
package ru.brivavia.publications.post

import android.net.Uri

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date

import ru.brivavia.chat.chats.single.future.toMessageFiles
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.device.CompressVideosFromSharing
import ru.brivavia.domain.device.FileDataSource
import ru.brivavia.domain.device.HandleFileFromSharing
import ru.brivavia.domain.device.HandlePhotosFromSharing
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.device.VideoDataSource
import ru.brivavia.domain.files.UploadFiles
import ru.brivavia.domain.publications.CreateAnnouncementUseCase
import ru.brivavia.domain.publications.CreateBadgePublicationUseCase
import ru.brivavia.domain.publications.CreateEventUseCase
import ru.brivavia.domain.publications.CreateIdeaUseCase
import ru.brivavia.domain.publications.CreatePollUseCase
import ru.brivavia.domain.publications.CreatePublicationUseCase
import ru.brivavia.domain.users.GetOfflineState
import ru.brivavia.publications.AttachmentRouter
import ru.brivavia.publications.post.delegates.TopMenuEnum

import timber.log.Timber

/**
 * Extends AbsEditPostPresenter, passing the device and auth sources up, and keeps the use cases
 * that publish each kind of item.
 */
class CreatePostPresenter(
    view: AbsEditPostPresenter.View,
    uiScheduler: Scheduler,
    photoDataSource: PhotoDataSource,
    videoDataSource: VideoDataSource,
    fileDataSource: FileDataSource,
    handleFileFromSharing: HandleFileFromSharing,
    handlePhotoUri: HandlePhotosFromSharing,
    compressVideosFromSharing: CompressVideosFromSharing,
    private val getState: GetOfflineState,
    private val createAnnouncementUseCase: CreateAnnouncementUseCase,
    private val createBadgePublicationUseCase: CreateBadgePublicationUseCase,
    private val createPublicationUseCase: CreatePublicationUseCase,
    private val createIdeaUseCase: CreateIdeaUseCase,
    private val createEventUseCase: CreateEventUseCase,
    private val createPollUseCase: CreatePollUseCase,
    private val uploadFilesUseCase: UploadFiles,
    authData: LocalDataSource
) : AbsEditPostPresenter(view, uiScheduler, photoDataSource, videoDataSource, fileDataSource, handleFileFromSharing, compressVideosFromSharing, handlePhotoUri, authData) {

    /**
     * Both start at the moment the presenter is built and are changed in place by setDate and
     * setTime, so a date and a time picked separately end up in one instant that createEvent
     * reads.
     */
    var calendarStart: Calendar = Calendar.getInstance()
    var calendarFinish: Calendar = Calendar.getInstance()

    var activeBadgeId = -1L //Means no one is selected

    /**
     * month goes to Calendar.set unchanged, so it is zero-based (0 is January), and the hour and
     * minute already in the calendar are kept. The picked date is echoed back to the view as
     * dd.MM.yyyy.
     */
    fun setDate(year: Int, month: Int, day: Int, isStart: Boolean) {
        val dateFormat = SimpleDateFormat("dd.MM.yyyy")
        val calendar = if (isStart) calendarStart.apply { set(year, month, day) } else calendarFinish.apply { set(year, month, day) }
        val date = Date(calendar.timeInMillis)
        view.onDatePicked(dateFormat.format(date), isStart)
    }

    fun setTime(hour: Int, minute: Int, isStart: Boolean) {
        val dateFormat = SimpleDateFormat("HH:mm")
        // Only hour and minute change, so the date picked earlier is kept.
        val calendar = if (isStart) calendarStart.apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        } else calendarFinish.apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }
        val date = Date(calendar.timeInMillis)
        // The view gets the time as 24-hour HH:mm, and isStart tells it which side changed.
        view.onTimePicked(dateFormat.format(date), isStart)
    }

    fun isDateTimeOkay(): Boolean {
        // Requires the finish to be later than the start and both to be after the epoch.
        return (calendarFinish.timeInMillis > calendarStart.timeInMillis) && calendarFinish.timeInMillis > 0 && calendarStart.timeInMillis > 0
    }

    /**
     * Publishing rights come from the offline state. Without a user, announcements and sending to
     * the network are off, groups stay shown, and canPublishAnnouncementsToLeastOneGroup defaults
     * to true.
     */
    override fun start() {
        subscriptions.plusAssign(
            getState.execute(null)
                .subscribe({
                    // Allowed if the user may create announcements or may publish them to at least
                    // one group. The Elvis operators bind tighter than ||, so each missing flag
                    // counts as false.
                    isAnnouncementCreatingAllowed =
                        if (it != null && it.user != null) it.user?.createAnnouncementsAllowed ?: false || it.user?.canPublishAnnouncementsToLeastOneGroup ?: false else false
                    canPublishAnnouncementsToLeastOneGroup = if (it != null && it.user != null) it.user?.canPublishAnnouncementsToLeastOneGroup ?: false else true
                    canPublishToNetwork = if (it != null && it.user != null) it.user?.createAnnouncementsAllowed ?: false else false
                    // A value set for the current group overrides the user-level result, in either
                    // direction.
                    if (isAnnouncementCreatingAllowedInGroup != null) isAnnouncementCreatingAllowed = isAnnouncementCreatingAllowedInGroup!!
                    // Keeps the screen from opening on a type that the top menu will hide.
                    if (!isAnnouncementCreatingAllowed && currentScreenType == TopMenuEnum.ANNOUNCEMENT) currentScreenType = TopMenuEnum.POST
                    isAnnouncementHidden = !isAnnouncementCreatingAllowed
                    Timber.i("createAnnouncementsAllowed: ${it?.user?.createAnnouncementsAllowed}")
                    Timber.i("canPublishAnnouncementsToLeastOneGroup: ${it?.user?.canPublishAnnouncementsToLeastOneGroup}")
                    Timber.i("isAnnouncementCreatingAllowedInGroup: $isAnnouncementCreatingAllowedInGroup")
                    areGroupsHidden = when {
                        it != null && it.user != null -> !(it.user?.canPublishToLeastOneGroup ?: false)
                        else -> false
                    }
                    setupScreen()
                }, {
                    // On failure the screen is still set up, using whatever flag values are
                    // already held.
                    Timber.e(it)
                    setupScreen()
                })
        )
    }

    /**
     * Initiates topMenu with required topMenuEnum
     */
    fun setupScreen() {
        when (currentScreenType) {
            TopMenuEnum.AWARD -> view.changeScreenToAward()
            TopMenuEnum.ANNOUNCEMENT -> view.changeScreenToAnnouncement()
            TopMenuEnum.POST -> view.changeScreenToPost()
            TopMenuEnum.EVENT -> view.changeScreenToEvent()
            TopMenuEnum.IDEA -> view.changeScreenToIdea()
            TopMenuEnum.SURVEY -> view.changeScreenToSurvey()
        }
        // Only an explicit false restricts publishing; null means the group set no rule.
        val restrictPublishingByAdmin = isOrdinaryStuffCreatingAllowedInGroup != null && isOrdinaryStuffCreatingAllowedInGroup!! == false
        view.setupTopMenu(isAnnouncementHidden, restrictPublishingByAdmin)
        view.displayGroupsSelection(areGroupsHidden, canPublishToNetwork)
    }

    fun createBadge(text: String, selectedBadgeId: Long) {
        view.showLoading()
        // awardingUser must be set before this call. The !! is evaluated while the params are
        // built, so a null throws to the caller rather than reaching the error callback. The award
        // goes to that one user id, sent as a string.
        subscriptions.plusAssign(
            createBadgePublicationUseCase.execute(CreateBadgePublicationUseCase.Params(selectedBadgeId, text, Collections.singletonList(awardingUser!!.id.toString())))
                .observeOn(uiScheduler)
                .subscribe({
                    // isVideoChosen is set by getFiles when a video was attached; in that case the
                    // video dialog is shown instead of the award one.
                    if (isVideoChosen) view.showVideoAlertDialog(null) else view.showAwardAlertDialog()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        )
    }

    fun createEvent(title: String, text: String, place: String) {
        view.showLoading()
        // The start is sent as text formatted in the device's default time zone, while the end is
        // sent as a duration from it.
        val sFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val start = sFormat.format(Date(calendarStart.timeInMillis))
        // Duration in whole minutes, truncated. For a start of 10:00 and a finish of 11:30 it is
        // 5,400,000 ms / 1000 / 60 = 90.
        val timeToFinish = (calendarFinish.timeInMillis - calendarStart.timeInMillis) / 1000 / 60
        // Results are observed on AndroidSchedulers.mainThread() here, not on uiScheduler as in
        // the post and badge flows.
        subscriptions.plusAssign(
            createEventUseCase.execute(
                CreateEventUseCase.Params(
                    title,
                    text,
                    place,
                    start,
                    timeToFinish,
                    groupId,
                    null
                )
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onPosted()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        )
    }

    fun createIdea(title: String, problem: String, solution: String, results: String) {
        view.showLoading()
        subscriptions.plusAssign(
            createIdeaUseCase
                .execute(CreateIdeaUseCase.Params(title, problem, solution, results, groupId, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onPosted()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        )
    }

    fun createPoll(text: String, questionOptions: List<String>, allowUserAddOption: Boolean?, isAnon: Boolean, isMultipleChoice: Boolean) {
        view.showLoading()
        // allowUserAddOption may be null and is passed on as is; the poll goes to groupId like the
        // other items.
        subscriptions.plusAssign(
            createPollUseCase
                .execute(CreatePollUseCase.Params(text, questionOptions, groupId, allowUserAddOption, null, isAnon, isMultipleChoice))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onPosted()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        )
    }

    /**
     * Stores the image that processAnnouncementAction uploads first, so it must be set before an
     * announcement is sent.
     */
    fun resetAnnouncementImage(uri: Uri) {
        announcementImage = uri
    }

    /**
     * Maps each URI to its path and drops URIs without one. The extension is the text after the
     * last dot, or the whole path if there is no dot. A video path is replaced by the path of its
     * compressed copy and isVideoChosen is set; this method never clears it. Compression runs
     * synchronously, inside the Single.fromCallable chains below.
     */
    @Throws(IOException::class, URISyntaxException::class)
    fun getFiles(imageUris: List<Uri>?) = imageUris?.asSequence()?.map { it.path }?.filterNotNull()?.map {
        var file = it
        val type = it.substringAfterLast(".")
        if (AttachmentRouter.isVideoType(type)) {
            Timber.i("Found video, executing compression")
            isVideoChosen = true
            file = compressVideosFromSharing.execute(CompressVideosFromSharing.Params(listOf(file)))[0].absolutePath
        }
        file
    }?.toList() ?: emptyList()

    /**
     * File preparation and compression run on the computation scheduler, because subscribeOn
     * applies to the whole chain wherever it is placed; results come back on uiScheduler. Each
     * upload result is destructured and its first component is taken as the file id, so the ids
     * keep the order of the files.
     */
    override fun processPostAction(text: String, title: String, imageUris: List<Uri>?) {
        view.showLoading()
        subscriptions.plusAssign(
            Single.fromCallable { getFiles(imageUris) }
                .map { it.toMessageFiles() }
                .flatMap { uploadFilesUseCase.execute(UploadFiles.Params(it)) }
                .flatMap { result ->
                    createPublicationUseCase.execute(CreatePublicationUseCase.Params(groupId, text, result.map { (fileId) -> fileId }))
                }
                .observeOn(uiScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe({
                    // The created item is passed either to the video dialog or to onPosted.
                    if (isVideoChosen) view.showVideoAlertDialog(it) else view.onPosted(it)
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        )
    }

    /**
     * The announcement image comes first in the upload list, followed by the picked attachments.
     * For one image and two attachments, fileIds has three entries: index 0 is the image and
     * subList(1, 3) holds the attachments. A null announcementImage throws inside fromCallable and
     * ends in showError. This chain subscribes on the io scheduler.
     */
    fun processAnnouncementAction(text: String, title: String, imageUris: List<Uri>?) {
        view.showLoading()
        Timber.i("ImageUris: $imageUris")
        subscriptions.plusAssign(
            Single.fromCallable {
                (arrayListOf(announcementImage!!).map { it.path }.filterNotNull() + getFiles(imageUris))
            }
                .map { it.toMessageFiles() }
                .flatMap { uploadFilesUseCase.execute(UploadFiles.Params(it)) }
                .flatMap { result ->
                    val fileIds = result.map { (fileId) -> fileId }
                    // The first uploaded file is the announcement image, the rest are attachments
                    createAnnouncementUseCase.execute(CreateAnnouncementUseCase.Params(groupId, title, text, fileIds.subList(1, fileIds.size), fileIds[0]))
                }
                .observeOn(uiScheduler)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    view.onPosted(it)
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        )
    }

    /**
     * Retrying only shows the content again; nothing is reloaded here.
     */
    override fun reloadAction() {
        view.showContent()
    }
}

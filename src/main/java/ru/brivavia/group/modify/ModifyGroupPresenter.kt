/*
 * Drives a group-creation screen. It lets the user pick, replace or remove an avatar through a
 * dialog, then sends the group, and later its participants, to the use cases. It reports progress,
 * results and errors to the View. The picked avatar lives only in avatarFile, which createGroup
 * reads, so the photo must be chosen before createGroup for it to be sent. Rx results are
 * delivered on uiScheduler, and their disposables go into the inherited subscriptions.
 */
package ru.brivavia.group.modify

import android.app.Activity
import androidx.appcompat.app.AlertDialog

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.observers.DisposableSingleObserver

import java.io.File

import ru.cherkizovo.R
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.device.photo.errors.NeverAskedAgainPermissionException
import ru.brivavia.data.device.photo.errors.PermissionDeniedException
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.domain.group.AddParticipantsUseCase
import ru.brivavia.domain.group.CreateGroupUseCase
import ru.brivavia.domain.group.Group
import ru.brivavia.domain.group.GroupType
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class ModifyGroupPresenter(
    private val view: View,
    val photoDataSource: PhotoDataSource,
    private val createGroupUseCase: CreateGroupUseCase,
    private val addParticipantsUseCase: AddParticipantsUseCase,
    @UiThread
    private val uiScheduler: Scheduler,
) : SubscriptionsPresenter() {

    /**
     * Null means no avatar. The value decides whether the third dialog entry reads remove or
     * cancel, and whether createGroup sends an avatar path.
     */
    private var avatarFile: File? = null

    companion object {

        /**
         * These keys double as the dialog item indexes, so they must stay 0, 1 and 2 and be
         * inserted in that order.
         */
        private const val CAMERA_AVATAR = 0
        private const val GALLERY_AVATAR = 1
        private const val CANCEL_OR_REMOVE = 2
    }

    override fun start() {}

    fun showPickerPhotoDialog(context: Activity) {
        // buildMap keeps insertion order, so the values come out as camera, gallery, then remove
        // or cancel. This matches the which index the dialog passes back.
        val picker = buildMap<Int, String> {
            put(CAMERA_AVATAR, context.getString(R.string.photo_picker_make_photo))
            put(GALLERY_AVATAR, context.getString(R.string.photo_picker_from_gallery))
            if (hasPhoto()) {
                put(CANCEL_OR_REMOVE, context.getString(R.string.photo_picker_remove))
            } else {
                put(CANCEL_OR_REMOVE, context.getString(R.string.photo_picker_cancel))
            }
        }

        val builder = AlertDialog.Builder(context)
        builder.setItems(picker.values.toTypedArray()) { dialog, which ->
            when (which) {
                CAMERA_AVATAR -> makePhotoByCamera(context)
                GALLERY_AVATAR -> pickPhotoFromGallery(context)
                CANCEL_OR_REMOVE -> {
                    // hasPhoto is checked again at tap time. With no avatar the entry acts as
                    // cancel and only dismisses the dialog.
                    if (hasPhoto()) {
                        deletePhoto()
                    }
                    dialog.dismiss()
                }
            }
        }
        builder.show()
    }

    fun makePhotoByCamera(activity: Activity) {
        getPhoto(photoDataSource.makePhotoByCamera(activity))
    }

    fun pickPhotoFromGallery(activity: Activity) {
        // Only the first file of the returned list is used as the avatar.
        getPhoto(photoDataSource.pickPhotosFromGallery(activity, false)
            .map { it[0] })
    }

    private fun getPhoto(action: Single<File>) {
        subscriptions += action
            .subscribeOn(uiScheduler)
            .observeOn(uiScheduler)
            .subscribeWith(object : DisposableSingleObserver<File>() {
                override fun onSuccess(file: File) {
                    Timber.d("onAvatarPicked:: file = ${file.absolutePath}")
                    avatarFile = file
                    view.onAvatarPicked(file.absolutePath)
                }

                override fun onError(throwable: Throwable) {
                    Timber.d(throwable)
                    when {
                        // A permission error with no message is only logged, and nothing is shown
                        // to the user.
                        throwable is NeverAskedAgainPermissionException -> throwable.message?.let { view.onNeverAskedAgainPermission(it) }
                        throwable is PermissionDeniedException -> throwable.message?.let { view.onDeniedPermission(it) }
                        else -> view.showError(throwable.message)
                    }
                }
            })
    }


    private fun hasPhoto(): Boolean {
        return avatarFile != null
    }

    private fun deletePhoto() {
        avatarFile = null
        // Passing null tells the view to clear the avatar it shows.
        view.onAvatarPicked(null)
    }

    fun createGroup(title: String, description: String, groupType: GroupTypeAdapter.GroupType) {

        // Only CLOSED maps to HIDDEN; every other screen type becomes OPEN.
        val groupTypeEntity = when (groupType) {
            GroupTypeAdapter.GroupType.CLOSED -> GroupType.HIDDEN
            else -> GroupType.OPEN
        }

        view.showProgress()
        val params = CreateGroupUseCase.Params(
            name = title,
            description = description,
            type = groupTypeEntity,
            avatarPath = avatarFile?.absolutePath
        )

        subscriptions += createGroupUseCase.execute(params)
            .observeOn(uiScheduler)
            .doAfterTerminate { view.hideProgress() }
            .subscribe({
                view.onGroupCreated(it)
            }, {
                Timber.d(it)
                view.showError(it.message)
            })
    }

    fun addParticipants(group: Group, users: List<UserViewModel>) {
        view.showProgress()
        // Only the user ids are sent; the rest of each UserViewModel is dropped.
        val params = AddParticipantsUseCase.Params(
            group.id,
            users.map { it.id }
        )

        subscriptions += addParticipantsUseCase.execute(params)
            .observeOn(uiScheduler)
            .doAfterTerminate { view.hideProgress() }
            .subscribe({
                // The view receives the same group that was passed in, not any value from the use
                // case.
                view.onParticipantsAdded(group)
            }, {
                Timber.d(it)
                view.showError(it.message)
            })
    }

    interface View {

        fun showProgress()

        fun hideProgress()

        fun showError(error: String?)

        fun onAvatarPicked(path: String?)

        fun onGroupCreated(group: Group)

        fun onParticipantsAdded(group: Group)

        fun onNeverAskedAgainPermission(error: String)

        fun onDeniedPermission(error: String)
    }
}

/*
 * Connects a photo screen to two reactive sources: a camera capture that yields a file, and a
 * gallery load that yields path strings. Each request is added to the inherited subscriptions, and
 * its result or error is delivered to the View on uiScheduler. Errors share one handler, which
 * routes the two permission exception types to their own View callbacks and sends everything else
 * to showError.
 */
package ru.brivavia.publications.publication.photo

import android.app.Activity

import io.reactivex.Scheduler

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.device.photo.errors.NeverAskedAgainPermissionException
import ru.brivavia.data.device.photo.errors.PermissionDeniedException
import ru.brivavia.domain.device.LoadPhotosFromGallery
import ru.brivavia.domain.device.PhotoDataSource
import ru.brivavia.utils.rx.UiThread

class AttachPhotoPresenter(
        private val view: View,
        val photoDataSource: PhotoDataSource,
        private val loadPhotosFromGallery: LoadPhotosFromGallery,
        @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    fun makePhotoByCamera(activity: Activity) {
        // Both subscribing and delivery run on uiScheduler. A null file from the source reaches
        // the View as a null path.
        subscriptions += photoDataSource.makePhotoByCamera(activity)
                .subscribeOn(uiScheduler)
                .observeOn(uiScheduler)
                .subscribe({ file ->
                    view.onPhotoPicked(file?.absolutePath)
                }, ::processError)
    }

    fun loadPhotosOnDevice() {
        // The use case is called with a null parameter, and the whole list of paths is forwarded
        // unchanged.
        subscriptions += loadPhotosFromGallery.execute(null)
                .subscribeOn(uiScheduler)
                .observeOn(uiScheduler)
                .subscribe({ paths ->
                    view.onPhotosLoaded(paths)
                }, ::processError)
    }

    /**
     * Exception types are checked in order, so each error reaches exactly one View callback.
     */
    private fun processError(error: Throwable?) {
        when (error) {
            is NeverAskedAgainPermissionException -> {
                // A permission error with a null message calls no View method, so the View is not
                // notified at all.
                error.message?.let { text -> view.onNeverAskedAgainPermission(text) }
            }
            is PermissionDeniedException -> {
                error.message?.let { text -> view.onDeniedPermission(text) }
            }
            else -> {
                // Unlike the permission branches, this branch forwards the message even when it is
                // null.
                view.showError(error?.message)
            }
        }
    }

    override fun start() {
    }

    interface View {
        fun onPhotoPicked(path: String?)
        fun onPhotosLoaded(paths: List<String>)
        fun onNeverAskedAgainPermission(message: String)
        fun onDeniedPermission(message: String)
        fun showError(message: String?)
    }

}

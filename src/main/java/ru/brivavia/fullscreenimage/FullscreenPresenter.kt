package ru.brivavia.fullscreenimage

import android.content.Context
import android.graphics.Bitmap

import io.reactivex.Scheduler
import io.reactivex.Single

import java.io.File
import java.io.IOException

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.base.utils.BitmapUtils
import ru.brivavia.data.RxSchedulers
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

/**
 * Writes the image to share into a file, off the main thread.
 */
class FullscreenPresenter(
    private val view: View,
    @UiThread
    private val uiScheduler: Scheduler,
    private val rxSchedulers: RxSchedulers,
) : SubscriptionsPresenter() {

    override fun start() {}

    /**
     * The view's loading dialog is dismissed whether the file is made or not.
     */
    fun createFileFromBitmap(context: Context, image: Bitmap) {
        subscriptions += Single.fromCallable { BitmapUtils.createFileFromBitmap(context, image) ?: throw IOException("The image was not written") }
            .subscribeOn(rxSchedulers.io)
            .observeOn(uiScheduler)
            .doAfterTerminate { view.dismissLoadingDialog() }
            .subscribe(view::onFileFromBitmapCreated, Timber::e)
    }

    interface View {
        fun showLoadingDialog()
        fun dismissLoadingDialog()
        fun onFileFromBitmapCreated(file: File)
    }
}

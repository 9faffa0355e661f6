/*
 * Presenter for a local URI: start does nothing, and generateVideo shows loading and then has the
 * view play the URI as a progressive source with no headers.
 */
package ru.brivavia.publications.media

import android.net.Uri

import io.reactivex.Scheduler

import ru.brivavia.utils.rx.UiThread

class LocalMediaPlayerPresenter(
        private val view: MediaPlayerPresenter.View,
        @UiThread private val uiScheduler: Scheduler,
        private val uri: Uri) :
        MediaPlayerPresenter(view, null, null, uiScheduler, null, null, null, null) {

    override fun start() {
    }

    override fun generateVideo() {
        view.showLoading()
        view.showNoHeadersOrdinary(uri)
    }
}

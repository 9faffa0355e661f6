/*
 * Plays a remote URI as an HLS stream whose requests carry an OAuth Authorization header. start
 * does nothing, and generateVideo shows the loading state, picks a token, builds the single-entry
 * header map and passes it with the URI to the view's showHeadersM3U8.
 */
package ru.brivavia.publications.media

import android.net.Uri

import io.reactivex.Scheduler

import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class ExternalButWithUrlMediaPlayerPresenter(
        private val view: MediaPlayerPresenter.View,
        @UiThread private val uiScheduler: Scheduler,
        private val settings: NetworkSettings,
        private val token: String?,
        private val uri: Uri) :
        MediaPlayerPresenter(view, null, null, uiScheduler, null, null, null, token) {

    override fun start() {
    }

    override fun generateVideo() {
        view.showLoading()

        // Falls back to the stored tokens when none was passed in
        val authToken = if (token.isNullOrEmpty()) {
            // An empty string counts as missing, like null. The full auth token is preferred, and
            // the limited token is used only when authToken is null.
            settings.authToken ?: settings.limitedToken
        } else {
            token
        }
        val headers = hashMapOf("Authorization" to "OAuth $authToken")
        Timber.d("Log: generateVideo")
        view.showHeadersM3U8(headers, uri)
    }
}

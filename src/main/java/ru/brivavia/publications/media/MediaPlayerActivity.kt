/*
 * Full-screen video player that picks one of three presenters from the intent's mode extra and
 * plays whatever the presenter hands back through the View callbacks. The companion builds the
 * intents. onCreate maps SHOWING_LOCAL to LocalMediaPlayerPresenter, SHOWING_EXTERNAL to
 * MediaPlayerPresenter with the file-link and IP use cases, and any other value to
 * ExternalButWithUrlMediaPlayerPresenter. Each onResume clears the player and calls generateVideo,
 * which ends in a show* call that adds a source, prepares it and plays it. A listener waits for
 * the first STATE_READY after each resume and seeks to the remembered videoPos.
 */
package ru.brivavia.publications.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.amplitude.api.Amplitude
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import org.jetbrains.anko.toast

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.internal.di.Injection

import timber.log.Timber

class MediaPlayerActivity : BaseActivity(), LoadState, MediaPlayerPresenter.View {

    /**
     * Looked up on every access rather than cached.
     */
    override val mainView: View get() = findViewById<FrameLayout>(ru.brivavia.app.R.id.videoContainer)
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    /**
     * Position in milliseconds to return to. It survives recreation through STATE_VIDEO_POS and is
     * refreshed from the player only when isPreparing is false, because during preparation the
     * player has no meaningful position yet.
     */
    private var videoPos: Long = 0
    lateinit var player: SimpleExoPlayer
    private lateinit var presenter: MediaPlayerPresenter
    /**
     * True from each onResume until the player first reports STATE_READY. It starts true so that a
     * fresh screen also seeks once, to 0 or to the restored position.
     */
    var isPreparing = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        if (savedInstanceState != null) {
            // The restored value is kept until the first ready state after onResume seeks to it.
            videoPos = savedInstanceState.getLong(STATE_VIDEO_POS)
        }
        // The player must exist before onResume clears it and the presenter fills it.
        setupVideoPlayer()
        Amplitude.getInstance().logEvent("Opened VideoPlayer")
        Timber.i("Opened VideoPlayerActiivty")


        // Both a missing extra and SHOWING_EXTERNAL_BUT_BY_URL fall to the else branch.
        presenter = when (intent.getStringExtra(IS_SHOWING_LOCAL)) {
            SHOWING_LOCAL -> {
                val uri = Uri.parse(intent.getStringExtra(EXTRA_URL))
                LocalMediaPlayerPresenter(this, Injection.uiScheduler, uri)
            }
            SHOWING_EXTERNAL -> MediaPlayerPresenter(
                    this,
                    Injection.provideGetTempFileLink(context = this),
                    Injection.provideGetIp(context = this),
                    Injection.uiScheduler,
                    intent.getStringExtra(EXTRA_PROVIDER),
                    intent.getStringExtra(EXTRA_FILE_ID),
                    intent.getStringExtra(EXTRA_URL),
                    intent.getStringExtra(EXTRA_AUTH_TOKEN)
            )
            else -> {
                val uri = Uri.parse(intent.getStringExtra(EXTRA_URL))
                val authToken = intent.getStringExtra(EXTRA_AUTH_TOKEN)
                ExternalButWithUrlMediaPlayerPresenter(
                        this,
                        Injection.uiScheduler,
                        Injection.provideNetworkSettings(this),
                        authToken,
                        uri
                )
            }
        }
    }

    private fun setupVideoPlayer() {
        player = SimpleExoPlayer.Builder(this).build()
        findViewById<StyledPlayerView>(ru.brivavia.app.R.id.videoPlayer).player = player
        player.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                Timber.e("OnMediaPlayerErrorListener.onErrorImageChose: what: $error")
                // Shows the error view with the message; reloadAction can later ask the presenter
                // again.
                showError(getString(R.string.video_player_error_play))
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // First time the player becomes ready: show it and resume from the saved position
                if (isPreparing && playbackState == Player.STATE_READY) {
                    // Cleared so that later ready states, after buffering or seeking, don't jump
                    // back to videoPos.
                    isPreparing = false
                    switchToMain(true)
                    startPlaying()
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If the screen is saved before the first ready state, the restored value is kept. For
        // example, two rotations in a row keep position 15000 instead of saving 0.
        if (!isPreparing) {
            videoPos = player.currentPosition
        }
        outState.putLong(STATE_VIDEO_POS, videoPos)
    }

    override fun onResume() {
        super.onResume()
        // Read before clearMediaItems, which drops the current item and its position.
        if (!isPreparing) {
            videoPos = player.currentPosition
        }
        // Re-arms the one-time seek for the source that generateVideo is about to add.
        isPreparing = true
        player.clearMediaItems()
        // The presenter eventually calls one of the show* methods below.
        presenter.generateVideo()
    }

    override fun reloadAction() {
        // Re-runs generateVideo without clearing the player or resetting isPreparing.
        presenter.generateVideo()
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError(true)
    }

    /**
     * Returns a factory; the caller creates the source from a MediaItem for the URI.
     */
    private fun buildMediaSourceForHeadersM3U8(uri: Uri, headers: HashMap<String, String>): HlsMediaSource.Factory {
        Timber.i("Building media source")

        val factory: HeadersDataSourceFactory = HeadersDataSourceFactory(headers)

        return HlsMediaSource.Factory(factory)
    }

    /**
     * Progressive counterpart of the HLS builder, with the same header-sending data sources.
     */
    private fun buildMediaSourceForOrdinary(uri: Uri, headers: HashMap<String, String>):
            ProgressiveMediaSource.Factory {

        val factory: HeadersDataSourceFactory = HeadersDataSourceFactory(headers)
        return ProgressiveMediaSource.Factory(factory)
    }

    /**
     * Header-free data sources with a fixed user agent, used by both no-headers paths.
     */
    private fun getDataSource(): DefaultDataSourceFactory {
        return DefaultDataSourceFactory(
                this,
                "Brivavia VideoView"
        )
    }

    override fun showHeadersM3U8(headers: HashMap<String, String>, url: Uri) {
        try {
            // Shows the video area right away; the ready listener calls switchToMain again when
            // playback is actually ready.
            switchToMain(true)
            Timber.i("Showing video with headers")
            val mediaSource = buildMediaSourceForHeadersM3U8(url, headers).createMediaSource(MediaItem.fromUri(url))
            player.addMediaSource(mediaSource)
            // addMediaSource appends, so each path relies on onResume having cleared earlier
            // items.
            player.prepare()
            player.play()

        } catch (e: IllegalArgumentException) {
            // A bad URI or source ends the screen instead of showing the error view.
            onVideoShowError(url, e)
        }
    }

    override fun showHeadersOrdinary(headers: HashMap<String, String>, url: Uri) {
        // Same steps as the HLS path but progressive, and an IllegalArgumentException is not
        // caught here.
        switchToMain(true)

        Timber.i("Log: Showing video with headers url = $url")
        val mediaSource = buildMediaSourceForOrdinary(url, headers).createMediaSource(MediaItem.fromUri(url))
        player.addMediaSource(mediaSource)
        player.prepare()
        player.play()
    }

    /**
     * HLS without headers; errors while building end the screen through onVideoShowError.
     */
    override fun showNoHeadersM3U8(url: Uri) {
        Timber.i("Showing video: $url")
        try {

            switchToMain(true)
            val dataSource = getDataSource()
            val source = HlsMediaSource.Factory(dataSource).createMediaSource(MediaItem.fromUri(url))

            Timber.i("Playing video")
            player.addMediaSource(source)
            player.prepare()
            player.play()
        } catch (e: IllegalArgumentException) {
            onVideoShowError(url, e)
        }
    }

    /**
     * Used by the local presenter: a progressive source over plain data sources, with no exception
     * handling.
     */
    override fun showNoHeadersOrdinary(uri: Uri) {
        Timber.d("Log: showNoHeadersOrdinary uri = $uri")

        switchToMain(true)
        val dataSource = getDataSource()
        val source = ProgressiveMediaSource
                .Factory(dataSource)
                .createMediaSource(MediaItem.fromUri(uri))

        player.addMediaSource(source)
        player.prepare()
        player.play()
    }

    private fun onVideoShowError(url: Uri, e: IllegalArgumentException) {
        // Logs the exception, toasts the play error and closes the screen.
        Timber.e(e)
        toast(R.string.video_player_error_play)
        finish()
    }

    /**
     * Called once per preparation from the ready listener. It goes through the view's player,
     * which is the same instance set in setupVideoPlayer.
     */
    private fun startPlaying() {
        try {
            findViewById<StyledPlayerView>(ru.brivavia.app.R.id.videoPlayer).player?.seekTo(videoPos)
            findViewById<StyledPlayerView>(ru.brivavia.app.R.id.videoPlayer).player?.play()
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
            toast(R.string.video_player_error_play)
            finish()
        }
    }

    override fun onStop() {
        // The presenter is stopped first, then playback. The player is kept for reuse in onResume
        // and is released only in onDestroy.
        presenter.stop()
        findViewById<StyledPlayerView>(ru.brivavia.app.R.id.videoPlayer).player?.stop()
        super.onStop()
    }

    override fun onDestroy() {
        // After release the player must not be used, so this is the last access.
        player.release()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_FILE_ID = ".extra.FILE_ID"
        private const val EXTRA_URL = "extra.URL"
        private const val EXTRA_PROVIDER = "EXTRA_PROVIDER"
        private const val EXTRA_AUTH_TOKEN = "extra.AUTH_TOKEN"
        private const val IS_SHOWING_LOCAL = "IS_SHOWING_LOCAL"
        private const val SHOWING_EXTERNAL_BUT_BY_URL = "SHOWING_EXTERNAL_BUT_BY_URL"
        private const val SHOWING_EXTERNAL = "SHOWING_EXTERNAL"
        private const val SHOWING_LOCAL = "SHOWING_LOCAL"
        private const val STATE_VIDEO_POS = "STATE_VIDEO_POS"

        /**
         * Intent for SHOWING_EXTERNAL: carries the file id, URL, provider and token that
         * MediaPlayerPresenter receives in onCreate.
         */
        fun show(context: Context, fileId: String, url: String, provider: String?, authToken: String?): Intent {
            val intent = Intent(context, MediaPlayerActivity::class.java)
            intent.putExtra(EXTRA_FILE_ID, fileId)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_AUTH_TOKEN, authToken)
            intent.putExtra(EXTRA_PROVIDER, provider)
            intent.putExtra(IS_SHOWING_LOCAL, SHOWING_EXTERNAL)
            return intent
        }

        /**
         * Intent for SHOWING_LOCAL, which carries only the URI as a string, parsed back in
         * onCreate.
         */
        fun showLocal(context: Context, uri: Uri): Intent {
            val intent = Intent(context, MediaPlayerActivity::class.java)
            intent.putExtra(EXTRA_URL, uri.toString())
            intent.putExtra(IS_SHOWING_LOCAL, SHOWING_LOCAL)
            return intent
        }

        /**
         * The mode value is not matched by name in onCreate; it reaches
         * ExternalButWithUrlMediaPlayerPresenter through the else branch, with the token possibly
         * null.
         */
        fun showExternalButByUrl(context: Context, uri: Uri, token: String?): Intent {
            val intent = Intent(context, MediaPlayerActivity::class.java)
            intent.putExtra(EXTRA_URL, uri.toString())
            intent.putExtra(EXTRA_AUTH_TOKEN, token)
            intent.putExtra(IS_SHOWING_LOCAL, SHOWING_EXTERNAL_BUT_BY_URL)
            return intent
        }
    }
}

/*
 * Shows a confirmation screen asking whether to sign in as the current user, and returns the
 * answer to the calling activity through setResult. onCreate sets the layout, wires the buttons,
 * registers the "load" and "error" states with the cross-fade animator, and only then builds and
 * starts the presenter, so that views and states exist before any presenter callback arrives. The
 * presenter fills in the name and avatar. On confirmation it calls finishWithData, which packs the
 * token, user text and URLs into the result. If it finds no token, it calls finishWithoutData at
 * once.
 */
package ru.brivavia.auth.companion

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.StringRes

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_companion_auth.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.createDefaultErrorView
import ru.brivavia.base.states.createDefaultLoadView
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.Image
import ru.brivavia.internal.di.Injection

class CompanionAuthActivity : BaseActivity(), LoadState, CompanionAuthPresenter.View {

    companion object {
        /**
         * Result codes passed to setResult: GRANTED comes with the extras below, REJECTED with an
         * empty intent.
         */
        const val COMPANION_AUTH_GRANTED = 0
        const val COMPANION_AUTH_REJECTED = 1

        /**
         * Keys under which finishWithData stores the result values.
         */
        const val EXTRA_TOKEN = "EXTRA_TOKEN"
        const val EXTRA_USER = "EXTRA_USER"
        const val EXTRA_BASE_URL = "EXTRA_BASE_URL"
        const val EXTRA_API_URL = "EXTRA_API_URL"
    }

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var presenter: CompanionAuthPresenter

    override val mainView: View get() = findViewById<ScrollView>(ru.brivavia.app.R.id.videoContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_companion_auth)

        setupButtons()

        initCrossFadeAnimator()

        // Registered before the presenter starts, so switchToLoad and switchToError have states to
        // fade to.
        viewCrossFadeAnimator.addState(
            "load",
            this.createDefaultLoadView(this)
        )
        viewCrossFadeAnimator.addState(
            "error",
            this.createDefaultErrorView(this, R.string.data_loading_back)
        )

        Amplitude.getInstance().logEvent("Opened EmailLogin")

        prepurePresenter()
    }

    private fun prepurePresenter() {
        presenter = CompanionAuthPresenter(
            this,
            Injection.provideNetworkSettings(this),
            Injection.provideGetMyUser(this),
            Injection.uiScheduler
        )
       presenter.start()
    }

    private fun setupButtons() {
        // Switches to the load state, then lets the presenter build the result from the user kept
        // by its last successful load.
        btnEnter.onClick {
            Amplitude.getInstance().logEvent("CompanionAuth: clicked on login")
            switchToLoad()
            presenter.finishWithToken()
        }

        // Finishes without calling setResult, unlike finishWithoutData.
        btnReject.onClick {
            finish()
        }

        btnFeedback.onClick {
            showFeedbackActivity(this)
        }
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    /**
     * Going back from the error only fades to the main content; the user is not requested again.
     */
    override fun reloadAction() {
        switchToMain(true)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    /**
     * Resolves the resource and reuses the string overload, so both paths set tvErrorMessage and
     * switch to the error state.
     */
    override fun showError(@StringRes messageRes: Int) {
        val message = getString(messageRes)
        showError(message)
    }

    override fun showAvatar(image: Image?) {
        ImageLoader.loadAsCircular(ivAvatar, image?.thumbX2, R.drawable.bg_members_placeholder)
    }

    override fun setName(name: String?) {
        // A null name is inserted by the Kotlin template as the text null.
        tvAuth.text = "Авторизоваться как $name?"
    }

    override fun finishWithData(json: String, token: String, baseUrl: String, apiUrl: String) {
        // The json value is the presenter's currentUser.toString(); the token and both URLs come
        // from NetworkSettings.
        setResult(COMPANION_AUTH_GRANTED, Intent().apply {
            putExtra(EXTRA_TOKEN, token)
            putExtra(EXTRA_USER, json)
            putExtra(EXTRA_BASE_URL, baseUrl)
            putExtra(EXTRA_API_URL, apiUrl)
        })
        finish()
    }

    override fun finishWithoutData() {
        setResult(COMPANION_AUTH_REJECTED, Intent())
        finish()
    }

}

/*
 * Shows a screen where the user types an email confirmation code and hands it to
 * EmailConfirmationPresenter, together with the url, hash and email taken from the launching
 * intent. The screen switches between main, loading and error views as the request runs. The
 * presenter answers through its View interface: success opens MainActivity and closes this screen,
 * a captcha error opens CaptchaActivity for a result, and any other failure shows an error view or
 * an alert. The presenter is built in onCreate and stopped in onDestroy.
 */
package ru.brivavia.auth.confirmation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_email_confirmation.*

import ru.cherkizovo.R
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.hideSoftKeyboard
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ServerError
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.MainActivity
import ru.brivavia.utils.view.showErrorAlert

class EmailConfirmationActivity : BaseActivity(), LoadState, EmailConfirmationPresenter.View {

    override lateinit var tvErrorMessage: TextView
    override val mainView: android.view.View
        get() = videoContainer
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    /**
     * Called through LoadState. It returns to the main view, so the user can enter the code again.
     */
    override fun reloadAction() = switchToMain(true)
    /**
     * These extras are read lazily, on the first click. They are only filled by createIntent, and
     * the !! in onLoginClick throws if the activity was started without them.
     */
    private val hash by lazy { intent.getStringExtra(EXTRA_HASH) }
    private val url by lazy { intent.getStringExtra(EXTRA_URL) }
    private val email by lazy { intent.getStringExtra(EXTRA_EMAIL) }
    private lateinit var presenter: EmailConfirmationPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_confirmation)
        // The click listener is attached before the load and error views are added.
        btnEnter.onClick { onLoginClick() }
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened EmailConfirmationActivity")
        presenter = EmailConfirmationPresenter(
            this,
            Injection.provideConfirmByEmail(this),
            Injection.provideDownloadState(this)
        )
        presenter.start()
    }

    override fun showError(messageRes: Int) = showError(getString(messageRes))
    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun showMain() = switchToMain(true)
    override fun showPopup(it: ServerError) {
        showErrorAlert(
            it,
            { switchToMain(true) }
        )
    }

    override fun goToCaptcha(url: String) =
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)

    /**
     * Every result for the captcha request returns to the main view, including a cancel. The
     * result code and data are ignored, so the user must press enter again to retry the login.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_CAPTCHA)
            switchToMain(true)
    }

    override fun onLoginSuccess() {
        Amplitude.getInstance().logEvent("EmailConfirmationActivity: logged in")
        startActivity(MainActivity.createIntent(this))
        finish()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    /**
     * Switches to the loading view before starting the request. The presenter's callbacks later
     * replace that view with the main screen, an error or the captcha screen.
     */
    fun onLoginClick() {
        Amplitude.getInstance().logEvent("EmailConfirmationActivity: clicked on login")
        hideSoftKeyboard()
        switchToLoad()
        // Spaces are stripped from the code, so "12 34" becomes "1234".
        val code = etCode.text.toString().replace(" ", "")
        presenter.login(code, hash!!, email!!, url!!)
    }
    companion object {
        /**
         * The request code that onActivityResult compares against to recognise a return from the
         * captcha screen.
         */
        const val REQUEST_CAPTCHA = 0
        const val EXTRA_URL = "extra_url"
        const val EXTRA_HASH = "extra_hash"
        const val EXTRA_EMAIL = "extra_email"
        fun createIntent(context: Context, url: String, hash: String, email: String) = Intent(context, EmailConfirmationActivity::class.java)
            .apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_HASH, hash)
                putExtra(EXTRA_EMAIL, email)
            }
    }
}

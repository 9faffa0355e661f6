/*
 * Runs an email-and-password login screen. It checks that the network address, login and password
 * fields are filled in, then hands them to EmailLoginPresenter. The presenter replies through the
 * View interface to open captcha, phone two-factor, email confirmation or the main screen, or to
 * show errors. The screen moves between its main view and the "load" and "error" states of the
 * ViewCrossFadeAnimator: loading is shown before presenter.login, and the main view comes back on
 * popups, reloads and activity results. The presenter is built and started in onCreate and stopped
 * in onDestroy. An optional phone number passed in through forConfirmPhone goes with every login
 * request.
 */
package ru.brivavia.auth.email

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amplitude.api.Amplitude
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.activity_email_login.*
import org.jetbrains.anko.browse
import ru.cherkizovo.R
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.auth.confirmation.EmailConfirmationActivity
import ru.brivavia.auth.phone.PhoneLoginActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.extensions.hideSoftKeyboard
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.createDefaultErrorView
import ru.brivavia.base.states.createDefaultLoadView
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.data.network.ServerError
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.MainActivity
import ru.brivavia.utils.view.showErrorAlert

class EmailLoginActivity : BaseActivity(), LoadState, EmailLoginPresenter.View {

    // **************************************************************************************************************************************
    // region Fields

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    lateinit var presenter: EmailLoginPresenter

    override val mainView: View get() = videoContainer

    /**
     * Null when the screen was opened with createIntent rather than forConfirmPhone;
     * presenter.login receives the value unchanged.
     */
    private val phone: String? by lazy { intent.getStringExtra(EXTRA_PHONE_NUMBER) }

    // endregion

    // **************************************************************************************************************************************
    // region Initialize

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_login)

        setTextWithoutHintAnimation(DEFAULT_ADDRESS_SCHEME, etNetAddress, tilNetAddress)
        etNetAddress?.selectAll()

        btnEnter.onClick { onLoginClick() }

        // notClicked lives in this listener's closure and ignores repeat taps on the terms button
        // until delayMs after the first tap. The flag is reset even when agreementUrl is null and
        // nothing opens.
        var notClicked = true
        val delayMs = DEFAULT_DELAY_MS
        btnTermsOfUse.setOnClickListener {
            if (notClicked) {
                notClicked = false

                // Anko's browse returns false when no app can handle the URL, and the user then
                // sees an alert instead.
                presenter.agreementUrl?.let { url ->
                    if (!browse(url)) {
                        showBrowserNotExistsAlert()
                    }
                }

                it.postDelayed({ notClicked = true }, delayMs)
            }
        }

        btnFeedback.onClick {
            presenter.feedbackUrl?.let { url ->
                if (!browse(url)) {
                    showBrowserNotExistsAlert()
                }
            }
        }
        btnForget.onClick {
            presenter.forgetPasswordUrl?.let { url ->
                if (!browse(url)) {
                    showBrowserNotExistsAlert()
                }
            }
        }

        // The package name decides whether the address field is shown; when it is hidden,
        // getAddress uses the base core URL instead of the field.
        val withNetworkField = NetworkSettings.Connection.withNetworkField(packageName)
        if (withNetworkField) {
            tilNetAddress.visibility = VISIBLE
        } else if (!withNetworkField) {
            tilNetAddress.visibility = GONE
        }

        // viewCrossFadeAnimator is lateinit, so it must be initialised here before addState
        // touches it.
        initCrossFadeAnimator()
        viewCrossFadeAnimator.addState("load", this.createDefaultLoadView(this))
        viewCrossFadeAnimator.addState("error", this.createDefaultErrorView(this,
                R.string.data_loading_back))

        Amplitude.getInstance().logEvent("Opened EmailLogin")

        // The click listeners above read presenter only when tapped, so assigning it after they
        // are set up is fine; start() must come after this assignment.
        presenter = EmailLoginPresenter(this, Injection.provideLoginByEmail(this), Injection.provideDownloadState(this),
                Injection.provideContinueHomeCodeLogin(this), Injection.provideGetUserLoginData(this),
                Injection.provideSaveUserLoginData(this), Injection.provideGetUsageAgreement(), Injection.uiScheduler)

        presenter.start()
    }

    override fun goToPhoneLogin() {
        switchToMain()
        startActivity(PhoneLoginActivity.createIntentFor2Auth(this))
    }

    override fun goToEmailConfirmation(url: String, hash: String, email: String) {
        switchToMain()
        startActivity(EmailConfirmationActivity.createIntent(this, url, hash, email))
    }

    override fun hideHelp() {
        btnFeedback.visibility = GONE
    }

    override fun hideForgetPassword() {
        btnForget.visibility = GONE
    }

    /**
     * Turning hint animation off around setText makes the floating label jump into place instead
     * of animating over the prefilled text.
     */
    private fun setTextWithoutHintAnimation(text: String, editText: EditText?, textInputLayout: TextInputLayout?) {
        textInputLayout?.isHintAnimationEnabled = false
        editText?.setText(text)
        textInputLayout?.isHintAnimationEnabled = true
    }

    private fun View.isNotHidden() = visibility != GONE

    /**
     * Focus goes to the address field when the corrected address is empty and the field is
     * visible, otherwise to login if login is empty, and otherwise to password.
     */
    override fun onLoginDataLoaded(network: String, login: String) {
        val correctNetworkAddress = getCorrectNetworkAddress(network)

        setTextWithoutHintAnimation(correctNetworkAddress, etNetAddress, tilNetAddress)
        setTextWithoutHintAnimation(login, etLogin, tilLogin)

        if (correctNetworkAddress.isEmpty() && etNetAddress.isNotHidden()) {
            etNetAddress.requestFocus()
        } else if (login.isEmpty()) {
            etLogin.requestFocus()
        } else {
            etPassword.requestFocus()
        }
    }

    override fun onDestroy() {
        // Stops the presenter before the base class tears down the activity.
        presenter.stop()
        super.onDestroy()
    }

    override fun reloadAction() {
        switchToMain(true)
    }

    // endregion

    // **************************************************************************************************************************************
    // region Public methods

    internal fun onLoginClick() {
        Amplitude.getInstance().logEvent("EmailLogin: clicked on login")

        // The address is checked only when its field is shown. The || on the next line stops
        // early: with both login and password blank, only the login field shows the error.
        if (NetworkSettings.Connection.withNetworkField(packageName)) {
            if (isErrorEnabled(etNetAddress, tilNetAddress)) return
        }
        if (isErrorEnabled(etLogin, tilLogin) || isErrorEnabled(etPassword, tilPassword)) return

        hideSoftKeyboard()
        // Shows loading before the request; a later presenter callback such as showError,
        // showPopup or onLoginSuccess moves the screen out of this state.
        switchToLoad()
        presenter.login(getAddress(), etLogin.text.toString(), etPassword.text.toString(), phone)
    }

    override fun showMain() {
        switchToMain(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Any result, including a cancelled captcha, returns to the main state without checking
        // requestCode.
        switchToMain(true)
    }

    override fun goToCaptcha(url: String) {
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)
    }

    internal fun getAddress() = if (NetworkSettings.Connection.withNetworkField(packageName))
        getCorrectNetworkAddress("${etNetAddress?.text}")
    else
        NetworkSettings.Connection.getBaseCoreUrl(packageName)

    private fun getCorrectNetworkAddress(netAddress: String) = when {
        !netAddress.contains(DEFAULT_ADDRESS_SCHEME) && netAddress.contains(UNSAFE_ADDRESS_SCHEME) -> netAddress.replace(UNSAFE_ADDRESS_SCHEME, DEFAULT_ADDRESS_SCHEME)
        !netAddress.contains(DEFAULT_ADDRESS_SCHEME) -> DEFAULT_ADDRESS_SCHEME + netAddress
        else -> netAddress
    }

    override fun showEmailText() {
        AlertDialog.Builder(this)
                .setTitle(R.string.email_login_official_email_notice_title)
                .setMessage(R.string.email_login_official_email_notice)
                .setPositiveButton(R.string.email_login_official_email_notice_button) { di, _ ->
                    presenter.switchSeen()
                    di.dismiss()
                }
                .show()
    }

    override fun onLoginSuccess() {
        Amplitude.getInstance().logEvent("EmailLogin: logged in")

        startActivity(MainActivity.createIntent(this))
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish()
    }

    override fun showError(error: String?) {
        tvErrorMessage.text = error
        switchToError(true)
    }

    override fun showPopup(it: ServerError) {
        showErrorAlert(it, { switchToMain(true) })
    }

    private fun isErrorEnabled(et: EditText?, til: TextInputLayout?): Boolean {
        // A null field counts as valid, so a layout without that view never blocks login.
        if (et == null) return false
        // Whitespace-only text counts as blank: it sets the shared required-field error and
        // returns true.
        if (et.text?.isBlank()!!) {
            til?.error = getString(R.string.email_login_fill_required)
            til?.isErrorEnabled = true
            return true
        } else {
            til?.isErrorEnabled = false
            return false
        }
    }

    // endregion

    // **************************************************************************************************************************************
    // region Private methods

    internal fun showBrowserNotExistsAlert() {
        AlertDialog.Builder(this)
                .setMessage(R.string.browser_not_exist)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    // endregion

    // **************************************************************************************************************************************
    // region Companion

    companion object {
        /**
         * Used only for the captcha launch; onActivityResult does not compare it.
         */
        private const val REQUEST_CAPTCHA = 0
        private const val EXTRA_PHONE_NUMBER = "ru.cherkizovo.extra.PHONE_NUMBER"
        private const val DEFAULT_ADDRESS_SCHEME = "https://"
        private const val UNSAFE_ADDRESS_SCHEME = "http://"

        fun createIntent(context: Context) = Intent(context, EmailLoginActivity::class.java)

        /**
         * Stores the phone under EXTRA_PHONE_NUMBER, which the lazy phone property reads back.
         */
        fun forConfirmPhone(context: Context, phone: String): Intent =
                Intent(context, EmailLoginActivity::class.java).putExtra(EXTRA_PHONE_NUMBER, phone)
    }

    // endregion
}

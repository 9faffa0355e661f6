/*
 * Runs the screen where the user types an SMS code, picking one of three flows from the intent
 * extras: a SNILS confirmation (login URL, confirmation id and the SNILS flag), a plain phone
 * confirmation (a non-empty phone) or an SMS login (login URL and confirmation id). onCreate
 * builds an AuthCodePresenter, passes it the confirmation id, and in the phone flow asks it at
 * once to send a code. Button clicks go to the presenter, and the presenter answers through the
 * View callbacks here, which navigate or switch between the load, main and error views of
 * LoadState.
 */
package ru.brivavia.auth.phone.code

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_auth_code.*

import ru.cherkizovo.R
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.auth.email.EmailLoginActivity
import ru.brivavia.auth.fail.FailActivity
import ru.brivavia.auth.snils.password.PasswordInputActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.extensions.DisplayUtils
import ru.brivavia.base.extensions.ViewCompatUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ServerError
import ru.brivavia.domain.network.response.auth.PasswordSettings
import ru.brivavia.feedback.FeedbackActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.MainActivity
import ru.brivavia.onboarding.OnboardingActivity
import ru.brivavia.onboarding.OnboardingPresenter
import ru.brivavia.utils.view.SUPPORT_ACTION
import ru.brivavia.utils.view.showErrorAlert

class AuthCodeActivity : BaseActivity(), LoadState, AuthCodePresenter.View {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    /**
     * The main view for LoadState switching is the video container, so switchToMain brings that
     * container back.
     */
    override val mainView: View get() = videoContainer
    override lateinit var tvErrorMessage: TextView

    lateinit var presenter: AuthCodePresenter

    /**
     * Read once from the intent; it is null for intents from createIntent, confirm2Auth and
     * confirmSnils.
     */
    private val phone: String? by lazy { intent.getStringExtra(EXTRA_PHONE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_code)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setListeners()

        Amplitude.getInstance().logEvent("Opened AuthCode")

        // setListeners runs before this assignment, which works only because clicks arrive after
        // onCreate has returned.
        presenter = AuthCodePresenter(
                this,
                Injection.provideAuthCodeInteractor(this),
                Injection.provideDownloadState(this),
                Injection.provideStartConfirmPhone(this),
                Injection.provideCompleteConfirmPhone(this),
                Injection.provideConfirmSnilsRegistration(this),
                Injection.uiScheduler
        )
        // confirmPhone and confirm2Auth put no confirmation id, so the presenter's value stays
        // unset for them.
        if (intent.hasExtra(EXTRA_CONFIRMATION_ID)) {
            presenter.confirmationId = intent.getStringExtra(EXTRA_CONFIRMATION_ID)
        }
        // In the phone flow the code request starts as soon as the screen opens, without waiting
        // for the resend button.
        if (isOnlyConfirm()) {
            startComplete()
        }
    }

    /**
     * True only for intents from confirmPhone with a non-empty phone; an empty string counts as
     * absent.
     */
    private fun isOnlyConfirm() = !phone.isNullOrEmpty()

    // Each listener ignores repeated clicks until the delay has passed
    fun setListeners() {
        val delayMs = ViewCompatUtils.DEFAULT_DELAY_MS
        // Each anonymous listener keeps its own flag, so the three buttons are throttled
        // separately, and the flag is set back by a runnable posted on the clicked view.
        btnEnter.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    onEnterClick()
                    view.postDelayed({ notClicked = true }, delayMs)
                }
            }
        })
        btnFeedback.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    presenter.clickedOnProblem()
                    view.postDelayed({ notClicked = true }, delayMs)
                }
            }
        })
        btnResend.setOnClickListener(object : View.OnClickListener {
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    // Outside the phone flow, startComplete closes the screen instead of sending a
                    // new code.
                    startComplete()
                    view.postDelayed({ notClicked = true }, delayMs)
                }
            }
        })
    }
    private fun startComplete() {
        if (isOnlyConfirm()) {
            switchToLoad()
            // The !! cannot throw here, because isOnlyConfirm has just shown that phone is
            // non-null.
            presenter.startCompletePhone(phone!!)
        } else {
            finish()
        }
    }

    override fun goToEmailLogin() {
        startActivity(EmailLoginActivity.createIntent(this))
    }

    override fun openExplanation() {
        startActivity(FailActivity.createIntentFromSms(this))
    }

    override fun openFeedback() {
        startActivity(FeedbackActivity.createIntent(this, phone))
    }

    /**
     * With the error shown, the button's top margin is 109.5 dp instead of 142 dp, so it sits 32.5
     * dp higher; requesting layout on the parent makes the changed margin take effect.
     */
    override fun enableCodeError(enable: Boolean) {
        val params = btnEnter.layoutParams as LinearLayout.LayoutParams
        if (enable) {
            tilAuthCode.error = getString(R.string.auth_code_incorrect_code)
            tilAuthCode.isErrorEnabled = true
            btnEnter.setText(R.string.auth_code_send_again)
            params.topMargin = DimensionUtils.getDp(109.5f)
        } else {
            tilAuthCode.isErrorEnabled = false
            tilAuthCode.error = null
            params.topMargin = DimensionUtils.getDp(142f)
        }
        btnEnter.parent.requestLayout()
    }

    /**
     * The SNILS flag is checked first, then the phone, so an intent from createIntent reaches
     * loginBySmsCode, which needs both the login URL and the confirmation id from the intent.
     */
    private fun onEnterClick() {
        Amplitude.getInstance().logEvent("AuthCode: clicked on enter")
        DisplayUtils.hideSoftKeyboard(this)
        switchToLoad()
        val code = etAuthCode.text.toString()
        // Only the presence of the flag matters; its boolean value is never read.
        if (intent.hasExtra(EXTRA_IS_SNILS)) {
            val url = intent.getStringExtra(EXTRA_LOGIN_URL)!!
            presenter.snilsCompleteConfirmPhone(url, code)
        } else if (isOnlyConfirm()) {
            presenter.ordinaryCompleteConfirmPhone(code)
        } else {
            val url = intent.getStringExtra(EXTRA_LOGIN_URL)!!
            val id = intent.getStringExtra(EXTRA_CONFIRMATION_ID)!!
            presenter.loginBySmsCode(url, id, code)
        }

    }

    /**
     * The dialog cannot be cancelled, so pressing OK is the only way out, and it closes this
     * screen.
     */
    override fun processStartConfirmPhoneError() {
        AlertDialog.Builder(this)
                .setMessage(R.string.auth_code_alert_code_enter_blocked)
                .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                .setCancelable(false)
                .show()
    }

    /**
     * Opens MainActivity when the onboarding check reports no features, otherwise onboarding; this
     * activity is not finished here.
     */
    override fun onLoginFinished() {
        Amplitude.getInstance().logEvent("AuthCode: logged in")

        if (OnboardingPresenter.checkIfNoFeatures()) {
            startActivity(MainActivity.createIntent(this))
        } else {
            startActivity(OnboardingActivity.createIntent(this))
        }
    }

    /**
     * Retry from the error view: in the phone flow it asks again for a code; in the other flows it
     * only shows the main content again.
     */
    override fun reloadAction() {
        if (isOnlyConfirm()) {
            switchToLoad()
            presenter.startCompletePhone(phone!!)
        } else {
            switchToMain(true)
        }
    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun goToCaptcha(url: String) {
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)
    }

    override fun onSnilsConfirmedPhone(url: String, hash: String, passwordSettings: PasswordSettings) {
        startActivity(PasswordInputActivity.createIntent(this, url, hash, passwordSettings))
        finish()
    }

    /**
     * The first callback returns to the main view and closes the screen for the two limit actions;
     * the second opens feedback without a phone when the action is in SUPPORT_ACTION.
     */
    override fun showPopup(it: ServerError) {
        showErrorAlert(it, { action: String? ->
            switchToMain(true)
            if (action in listOf("registration_limit_exceeded", "confirmation_code_request_limit")) {
                finish()
            }
        }, { action: String? ->
            switchToMain(true)
            if (SUPPORT_ACTION.contains(action)) {
                val intent = FeedbackActivity.createIntent(this, null)
                startActivity(intent)
            }
        })
    }

    /**
     * Neither the request code nor the result code is checked, so any returning result shows the
     * main content.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the captcha screen: show the main content again
        switchToMain(true)
    }

    /**
     * Opens email login in confirm-phone mode with this screen's phone; this activity stays on the
     * back stack.
     */
    override fun onConfirmedPhone() {
        Amplitude.getInstance().logEvent("AuthCode: confirmed phone")
        startActivity(EmailLoginActivity.forConfirmPhone(this, phone!!))
    }

    /**
     * The message is set before switching to the error view, so the new text is already there when
     * the view appears.
     */
    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }
    /**
     * Each factory sets the flow by the extras it puts in; REQUEST_CAPTCHA tags the captcha
     * request, although onActivityResult does not compare it.
     */
    companion object {
        private const val EXTRA_CONFIRMATION_ID = "ru.cherkizovo.extra.CONFIRMATION_ID"
        private const val EXTRA_LOGIN_URL = "ru.cherkizovo.extra.LOGIN_URL"
        private const val EXTRA_PHONE = "ru.cherkizovo.extra.PHONE"
        private const val EXTRA_IS_SNILS = "EXTRA_IS_SNILS"
        private const val REQUEST_CAPTCHA = 0

        fun createIntent(context: Context, loginUrl: String, confirmationId: String): Intent {
            val intent = Intent(context, AuthCodeActivity::class.java)
            intent.putExtra(EXTRA_LOGIN_URL, loginUrl)
            intent.putExtra(EXTRA_CONFIRMATION_ID, confirmationId)
            return intent
        }

        fun confirmPhone(context: Context, phone: String): Intent {
            val intent = Intent(context, AuthCodeActivity::class.java)
            intent.putExtra(EXTRA_PHONE, phone)
            return intent
        }

        /**
         * Puts no extras, so phone is null, isOnlyConfirm is false and the presenter gets no
         * confirmation id.
         */
        fun confirm2Auth(context: Context): Intent {
            val intent = Intent(context, AuthCodeActivity::class.java)
            return intent
        }

        /**
         * Same extras as createIntent plus the SNILS flag, which sends the entered code to
         * snilsCompleteConfirmPhone instead.
         */
        fun confirmSnils(context: Context, loginUrl: String, confirmationId: String): Intent {
            val intent = Intent(context, AuthCodeActivity::class.java)
            intent.putExtra(EXTRA_LOGIN_URL, loginUrl)
            intent.putExtra(EXTRA_CONFIRMATION_ID, confirmationId)
            intent.putExtra(EXTRA_IS_SNILS, true)
            return intent
        }
    }
}

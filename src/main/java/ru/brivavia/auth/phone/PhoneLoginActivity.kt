/*
 * Runs the phone login form. The user types a number under a mask built from the chosen country
 * code. Enter then either opens code confirmation directly (2Auth mode) or, once the usage terms
 * are accepted, hands the number to the presenter. The presenter answers through the View
 * callbacks, which mostly return the screen from the load state to the form and then open the next
 * activity: code entry, registration, company choice, agreement, captcha or an error view. An
 * intent that carries a URL skips the form and continues sign-up at once. The country picker and
 * captcha results come back through onActivityResult, and onDestroy stops the presenter.
 */
package ru.brivavia.auth.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.amplitude.api.Amplitude
import com.redmadrobot.inputmask.MaskedTextChangedListener

import kotlinx.android.synthetic.main.activity_phone_login.*

import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.agreement.AgreementActivity
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.auth.fail.FailActivity
import ru.brivavia.auth.phone.code.AuthCodeActivity
import ru.brivavia.auth.phone.companies.SelectCompanyActivity
import ru.brivavia.auth.phone.countries.CountriesCodesActivity
import ru.brivavia.auth.signup.RegisterUserActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.EditViewUtils
import ru.brivavia.base.extensions.hideSoftKeyboard
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.extensions.onClickDebounce
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ServerError
import ru.brivavia.feedback.FeedbackActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.view.SUPPORT_ACTION
import ru.brivavia.utils.view.showErrorAlert
import ru.brivavia.utils.view.showPolicyAlert

/**
 * Phone number entry. Plain login accepts the usage terms first; the 2Auth mode confirms the phone
 * for the email login; the sign-up mode continues an existing user's sign-up at once.
 */
class PhoneLoginActivity : BaseActivity(), LoadState, PhoneLoginPresenter.View {

    /**
     * These request codes tell the two activities started for a result apart in onActivityResult.
     */
    companion object {
        /**
         * No data is read from the captcha result; its return only leaves the load state.
         */
        private const val REQUEST_CAPTCHA = 0
        private const val REQUEST_COUNTRY = 1

        /**
         * Set only by createIntentFor2Auth; onEnterClick reads it to bypass both the terms alert
         * and the presenter.
         */
        private const val EXTRA_IS_2AUTH = "ru.cherkizovo.extra.IS_2AUTH"
        /**
         * This and the next two extras are written together by createIntentForSignUpExisting;
         * onCreate tests for the URL extra to start sign-up.
         */
        private const val EXTRA_PHONE_NUMBER = "ru.cherkizovo.extra.PHONE_NUMBER"
        private const val EXTRA_POLICY_ACCEPTED = "ru.cherkizovo.extra.POLICY_ACCEPTED"
        private const val EXTRA_URL = "ru.cherkizovo.extra.URL"

        /**
         * Plain login with no extras: the form waits for the user.
         */
        fun createIntent(context: Context) = Intent(context, PhoneLoginActivity::class.java)

        fun createIntentFor2Auth(context: Context): Intent =
                createIntent(context).putExtra(EXTRA_IS_2AUTH, true)

        /**
         * phoneNumber must be present whenever url is, because onCreate reads it with !! and would
         * throw without it.
         */
        fun createIntentForSignUpExisting(context: Context, phoneNumber: String, policyAccepted: Boolean, url: String): Intent =
                createIntent(context).apply {
                    putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
                    putExtra(EXTRA_POLICY_ACCEPTED, policyAccepted)
                    putExtra(EXTRA_URL, url)
                }
    }

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    /**
     * The form content that the load and error states switch away from.
     */
    override val mainView: View get() = videoContainer
    override lateinit var tvErrorMessage: TextView

    private lateinit var presenter: PhoneLoginPresenter
    /**
     * Kept so that setCountryCode can remove the previous mask before adding a new one; otherwise
     * two masks would format the field at once.
     */
    private var phoneMaskListener: MaskedTextChangedListener? = null
    /**
     * Starting code, applied in onCreate and replaced when a country is picked.
     */
    private var countryCode = "+7"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)

        // The load and error views are set up before the presenter exists, because its callbacks
        // and the sign-up branch below switch between these states.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened PhoneLogin")

        // Fills the field with the starting code and its mask before the user can type.
        setCountryCode(countryCode)
        btnCountry.onClick { startActivityForResult(CountriesCodesActivity.createIntent(this), REQUEST_COUNTRY) }
        btnEnter.onClickDebounce { onEnterClick() }
        // In the isKingdom flavour, the help button opens the SMS explanation instead of the
        // feedback form.
        btnFeedback.onClick { if (MainApp.isKingdom()) openExplanation() else openFeedback() }

        // The presenter reports back to this activity as its View, so it is created after the
        // views those callbacks touch.
        presenter = PhoneLoginPresenter(this, Injection.providePhoneLoginInteractor(this), Injection.provideSignupExistingUser(this),
                Injection.provideNetworkSettings(this), Injection.provideGetUsageAgreement(), Injection.uiScheduler)
        presenter.start()

        // Only intents built by createIntentForSignUpExisting carry a URL. The form stays behind
        // the load state and sign-up continues without Enter, and a missing policy flag counts as
        // not accepted.
        intent.getStringExtra(EXTRA_URL)?.let { url ->
            switchToLoad()
            presenter.signupExisting(intent.getStringExtra(EXTRA_PHONE_NUMBER)!!, url,
                    intent.getBooleanExtra(EXTRA_POLICY_ACCEPTED, false))
        }
    }

    /**
     * Puts the code into the field and formats the rest of the number as groups of 3, 3, 2 and 2
     * digits.
     */
    private fun setCountryCode(code: String) {
        countryCode = code
        btnCountry.text = code
        // The old mask is removed first so that it cannot reformat the new text with the old code.
        phoneMaskListener?.let { etPhone.removeTextChangedListener(it) }
        // Hint animation is turned off only for this programmatic text change and turned back on
        // right after.
        tilPhone.isHintAnimationEnabled = false
        // Replaces the field's text with the bare code, so any digits typed under the old code are
        // dropped.
        EditViewUtils.setTextWithSelection(etPhone, code)
        tilPhone.isHintAnimationEnabled = true
        // For +7 the mask is "+7 [000] [000] [00] [00]", so typing 9161234567 shows as +7 916 123
        // 45 67.
        phoneMaskListener = MaskedTextChangedListener("$code [000] [000] [00] [00]", false, etPhone, null, null)
        etPhone.addTextChangedListener(phoneMaskListener)
    }

    private fun onEnterClick() {
        Amplitude.getInstance().logEvent("PhoneLogin: clicked on login")
        hideSoftKeyboard()
        // Hides the not-registered notice left by an earlier attempt.
        tvNotRegistered.visibility = View.GONE
        // The formatted text, with the code and spaces, is passed on as is.
        val phone = etPhone.text.toString()
        // 2Auth only confirms the phone, so neither the terms alert nor the presenter is involved.
        if (intent.getBooleanExtra(EXTRA_IS_2AUTH, false)) {
            startActivity(AuthCodeActivity.confirmPhone(this, phone))
        } else {
            // Login runs only after the terms are accepted; declining does nothing and leaves the
            // form as it was.
            showPolicyAlert(presenter.agreementUrl, presenter.policyUrl, {
                switchToLoad()
                presenter.login(phone)
            }, {})
        }
    }

    /**
     * Each navigation callback first leaves the load state, so the form is usable when the user
     * comes back.
     */
    override fun goToCodeConfirmation(url: String, confirmId: String) {
        switchToMain()
        startActivity(AuthCodeActivity.createIntent(this, url, confirmId))
    }

    override fun goToRegister(phoneNumber: String, url: String) {
        switchToMain()
        startActivity(RegisterUserActivity.createIntent(this, url, phoneNumber))
    }

    override fun goToChooseCompany(phoneNumber: String) {
        switchToMain()
        startActivity(SelectCompanyActivity.createIntent(this, phoneNumber))
    }

    override fun goToAcceptPolicy(phoneNumber: String, url: String) {
        switchToMain()
        startActivity(AgreementActivity.createIntent(this, true, phoneNumber, url))
    }

    /**
     * Unlike the other navigation callbacks, this one keeps the load state; onActivityResult
     * returns to the form when the captcha finishes.
     */
    override fun goToCaptcha(url: String) {
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)
    }

    override fun showError(message: String) {
        tvErrorMessage.text = message
        switchToError(true)
    }

    /**
     * The notice is hidden again on the next Enter.
     */
    override fun showNotRegisteredText() {
        switchToMain(true)
        tvNotRegistered.visibility = View.VISIBLE
    }

    /**
     * Returns to the form, then opens the explanation screen on top of it.
     */
    override fun showAccessForbidden() {
        switchToMain(true)
        openProblemExplanation()
    }

    override fun hideHelp() {
        btnFeedback.visibility = View.GONE
    }

    override fun openProblemExplanation() {
        startActivity(FailActivity.createIntentFromAuth(this))
    }

    /**
     * Both dismissing and choosing an action return to the form; an action listed in
     * SUPPORT_ACTION also opens feedback with the typed number.
     */
    override fun showPopup(error: ServerError) {
        showErrorAlert(error, { switchToMain(true) }, { action ->
            switchToMain(true)
            if (action in SUPPORT_ACTION) openFeedback()
        })
    }

    /**
     * A plain notice: OK only closes it and leaves the screen state unchanged.
     */
    override fun showInteractionNoticePopup() {
        AlertDialog.Builder(this)
                .setTitle(R.string.phone_login_notice_title)
                .setMessage(R.string.phone_login_notice)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun openExplanation() {
        startActivity(FailActivity.createIntentFromSms(this))
    }

    /**
     * Sends the field's current text, code and spaces included, to the feedback form.
     */
    override fun openFeedback() {
        startActivity(FeedbackActivity.createIntent(this, etPhone.text.toString()))
    }

    /**
     * Retry from the error view only returns to the form; nothing is sent again.
     */
    override fun reloadAction() = switchToMain(true)

    /**
     * A picked country replaces the code; any result, including a cancelled captcha, returns from
     * the load state to the form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing code keeps the current code and mask.
        if (requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK) {
            CountriesCodesActivity.unpackCountryCode(data)?.let { setCountryCode(it) }
        }
        switchToMain(true)
    }

    override fun onDestroy() {
        // Disposes the presenter's subscriptions so that no callback reaches the destroyed
        // activity.
        presenter.stop()
        super.onDestroy()
    }
}

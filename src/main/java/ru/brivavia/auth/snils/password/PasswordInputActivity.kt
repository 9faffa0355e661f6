/*
 * Screen where the user sets a password and enters a SNILS number to finish registration. onCreate
 * builds a PasswordInputPresenter from three intent extras and two injected dependencies. Text
 * edits and the enter button are forwarded to the presenter, which answers through the View
 * methods to redraw the rule rows, swap loading and main states, open the captcha or go to the
 * main screen. The colours, animator and listeners are prepared before presenter.start(), and the
 * presenter is stopped in onDestroy.
 */
package ru.brivavia.auth.snils.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.amplitude.api.Amplitude
import com.redmadrobot.inputmask.MaskedTextChangedListener

import kotlinx.android.synthetic.main.activity_password_input.*

import org.jetbrains.anko.textChangedListener

import ru.cherkizovo.R
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ServerError
import ru.brivavia.domain.network.response.auth.PasswordSettings
import ru.brivavia.domain.network.response.auth.toJson
import ru.brivavia.domain.network.response.auth.toPasswordSettings
import ru.brivavia.feedback.FeedbackActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.MainActivity
import ru.brivavia.utils.view.SUPPORT_ACTION
import ru.brivavia.utils.view.showErrorAlert

class PasswordInputActivity : BaseActivity(), LoadState, PasswordInputPresenter.View {

    lateinit var presenter: PasswordInputPresenter
    override val mainView: View get() = findViewById<ScrollView>(ru.brivavia.app.R.id.videoContainer)
    /**
     * Kept so the old mask can be removed before a new one is attached, so two masks never format
     * etSnils at once.
     */
    private var maskListener: MaskedTextChangedListener? = null
    /**
     * Both colours are resolved in onCreate and unwrapped with !! in setRequiredThings, so the
     * presenter must not call that method before onCreate sets them.
     */
    private var errorColor: Int? = null
    private var fineColor: Int? = null
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_input)

        errorColor = ContextCompat.getColor(this, R.color.red)
        fineColor = ContextCompat.getColor(this, R.color.grey800)

        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        Amplitude.getInstance()
            .logEvent("Opened PasswordInputActivity")

        // Each extra is unwrapped with !!, so starting this screen without createIntent throws.
        // The password settings arrive as JSON written by toJson in createIntent.
        presenter = PasswordInputPresenter(
            this,
            intent.getStringExtra(EXTRA_URL)!!,
            intent.getStringExtra(EXTRA_HASH)!!,
            (intent.getStringExtra(EXTRA_PASSWORD_SETTINGS)!!).toPasswordSettings(),
            Injection.provideCompleteSnilsRegistration(this),
            Injection.provideDownloadState(this)
        )

        setupListeners()

        presenter.start()
    }

    override fun goToMainScreen() {
        startActivity(MainActivity.createIntent(this))
        finish()
    }

    private fun setupListeners() {

        // Every edit sends the whole current password to the presenter, which replies through
        // setRequiredThings.
        etPassword.textChangedListener {
            afterTextChanged {
                presenter.evaluatePassword(etPassword.text.toString())
            }
        }

        // The match check runs only when the repeat field changes, so editing the first field
        // alone does not refresh the mismatch message.
        etPasswordRepeat.textChangedListener {
            afterTextChanged {
                presenter.checkPasswordCorrespondence(etPassword.text.toString(), etPasswordRepeat.text.toString())
            }
        }

        val delayMs = DEFAULT_DELAY_MS
        btnEnter.setOnClickListener(object : View.OnClickListener {
            // Debounce flag owned by this one listener: a tap clears it and a delayed post sets it
            // again.
            private var notClicked = true

            override fun onClick(view: View) {
                // Ignore repeated taps until the delay has passed
                if (notClicked) {
                    notClicked = false
                    val password = etPassword.text.toString()
                    // Strips the mask separators, e.g. "123-456-789 01" becomes "12345678901".
                    val snils = etSnils.text.toString().filter { it.isDigit() }
                    presenter.completePhoneRegistration(password, snils)
                    // Posted on the button, so the reset runs on the main thread after
                    // DEFAULT_DELAY_MS.
                    view.postDelayed({ notClicked = true }, delayMs)
                }
            }
        })

        updateLoginListener()
    }

    private fun updateLoginListener() {
        maskListener?.let { etSnils.removeTextChangedListener(it) }
        // The mask groups eleven digits as 3-3-3-2.
        maskListener = MaskedTextChangedListener(
            "[000]-[000]-[000] [00]",
            false,
            etSnils,
            null,
            null
        )
        etSnils.addTextChangedListener(maskListener!!)
    }

    override fun setCorrespondenceVisibility(isPasswordMatch: Boolean) {
        if (isPasswordMatch)
            tvPasswordMatchError.visibility = View.GONE
        else if (!isPasswordMatch)
            tvPasswordMatchError.visibility = View.VISIBLE
    }

    /**
     * The captcha result is not read; onActivityResult only returns the screen to its main state.
     */
    override fun goToCaptcha(url: String) {
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)
    }

    /**
     * displayRules choose which rule rows are shown, and highlightRules choose which shown rows
     * turn red. When isHighlight is false, only the mismatch message is hidden and the colours
     * keep their last values.
     */
    override fun setRequiredThings(
        result: PasswordVerificationResult,
        isHighlight: Boolean
    ) {

        val displayRules = result.displayRules
        val highlightRules = result.highlightRules

        tvPasswordSymbolsLength.text = getString(
            R.string.snils_symbols,
            displayRules.minPasswordLength
        )

        if (displayRules.isNumbersRequired) tvPasswordDigits.visibility =
            View.VISIBLE else if (!displayRules.isNumbersRequired) tvPasswordDigits.visibility =
            View.GONE
        if (displayRules.isLowerCaseLettersRequired) tvPasswordLowercase.visibility =
            View.VISIBLE else if (!displayRules.isLowerCaseLettersRequired) tvPasswordLowercase.visibility =
            View.GONE
        if (displayRules.isUpperCaseLettersRequired) tvPasswordUppercase.visibility =
            View.VISIBLE else if (!displayRules.isUpperCaseLettersRequired) tvPasswordUppercase.visibility =
            View.GONE
        if (displayRules.isSymbolsRequired) tvPasswordSpecialSymbols.visibility =
            View.VISIBLE else if (!displayRules.isSymbolsRequired) tvPasswordSpecialSymbols.visibility =
            View.GONE

        if (!isHighlight) {
            setCorrespondenceVisibility(true)
        } else {

            // True means the password is still too short. With a minimum of 8, "abc12" (length 5)
            // gives true and the length row turns red. A null minimum throws here.
            val isFilledLength: Boolean =
                etPassword.text.toString().length < displayRules.minPasswordLength!!
            if (isFilledLength) tvPasswordSymbolsLength.setTextColor(errorColor!!) else if (!isFilledLength) tvPasswordSymbolsLength.setTextColor(
                fineColor!!
            )

            // A true highlight flag paints the row in the error colour, and false restores grey.
            if (highlightRules.isNumbersRequired) tvPasswordDigits.setTextColor(errorColor!!) else if (!highlightRules.isNumbersRequired) tvPasswordDigits.setTextColor(
                fineColor!!
            )
            if (highlightRules.isLowerCaseLettersRequired) tvPasswordLowercase.setTextColor(
                errorColor!!
            ) else if (!highlightRules.isLowerCaseLettersRequired) tvPasswordLowercase.setTextColor(
                fineColor!!
            )
            if (highlightRules.isUpperCaseLettersRequired) tvPasswordUppercase.setTextColor(
                errorColor!!
            ) else if (!highlightRules.isUpperCaseLettersRequired) tvPasswordUppercase.setTextColor(
                fineColor!!
            )
            if (highlightRules.isSymbolsRequired) tvPasswordSpecialSymbols.setTextColor(
                errorColor!!
            ) else if (!highlightRules.isSymbolsRequired) tvPasswordSpecialSymbols.setTextColor(
                fineColor!!
            )
        }
    }
    /**
     * Returns to the main state before leaving, then finishes this activity through
     * goToMainScreen.
     */
    override fun onLoginSuccess() {
        switchToMain(true)
        goToMainScreen()
    }
    override fun showLoading() =
        switchToLoad(true)

    override fun showMain() =
        switchToMain(true)

    /**
     * Both the dismiss callback and the support callback return to the main state. Only a support
     * action listed in SUPPORT_ACTION also opens the feedback screen.
     */
    override fun showError(error: ServerError) =
        showErrorAlert(error, { switchToMain(true) }, { supportAction ->
            switchToMain(true)

            if (supportAction in SUPPORT_ACTION) {
                val intent = FeedbackActivity.createIntent(this, null)
                startActivity(intent)
            }

        })

    /**
     * Empty, so the reload action of the error view does nothing on this screen.
     */
    override fun reloadAction() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result, including a cancelled captcha, drops the loading state so the user can tap
        // again.
        switchToMain(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter after the activity is torn down.
        presenter.stop()
    }

    companion object {
        /**
         * Request code used only for the captcha screen.
         */
        private const val REQUEST_CAPTCHA = 0
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_HASH = "extra_hash"
        private const val EXTRA_PASSWORD_SETTINGS = "extra_password_settings"
        /**
         * Builds the only intent shape that onCreate accepts. All three extras are required, and
         * the settings are stored as a JSON string.
         */
        fun createIntent(
            context: Context,
            url: String,
            hash: String,
            passwordSettings: PasswordSettings
        ) = Intent(context, PasswordInputActivity::class.java).apply {
            putExtra(EXTRA_URL, url)
            putExtra(EXTRA_HASH, hash)
            putExtra(EXTRA_PASSWORD_SETTINGS, passwordSettings.toJson())
        }
    }
}

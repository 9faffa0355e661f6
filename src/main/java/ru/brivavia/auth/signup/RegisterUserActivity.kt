/*
 * Registration screen where a user enters a name, last name, position and subdivision. The submit
 * button first checks that the name and last name are not blank. It then shows the loading state
 * and passes the fields to RegisterUserPresenter, together with the URL, phone number and policy
 * flag from the launching intent. The presenter calls back into this activity as its View: success
 * opens code confirmation, a captcha starts CaptchaActivity for a result, and errors show either
 * the error state or an alert. Returning from the captcha screen or an alert, or a reload, brings
 * the form back into view.
 */
package ru.brivavia.auth.signup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.amplitude.api.Amplitude
import com.google.android.material.textfield.TextInputLayout

import android.content.Context

import kotlinx.android.synthetic.main.activity_register_user.*

import ru.cherkizovo.R
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.auth.phone.code.AuthCodeActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DisplayUtils
import ru.brivavia.base.extensions.onClickDebounce
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ServerError
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.view.showErrorAlert

class RegisterUserActivity : BaseActivity(), LoadState, RegisterUserPresenter.View {
    companion object {

        private const val EXTRA_URL_IN = "ru.cherkizovo.extra.URL_IN"
        private const val EXTRA_PHONE_NUMBER_IN = "ru.cherkizovo.extra.PHONE_NUMBER_IN"

        private const val EXTRA_POLICY_ACCEPTED = "ru.cherkizovo.extra.POLICY_ACCEPTED"
        const val REQUEST_CAPTCHA = 0

        /**
         * This is the intent the screen reads. registerUser expects the url and phoneNumber extras
         * to be present, and policyAccepted defaults to false.
         */
        fun createIntent(context: Context, url: String, phoneNumber: String, policyAccepted: Boolean = false): Intent {
            return Intent(context, RegisterUserActivity::class.java).apply {
                putExtra(EXTRA_URL_IN, url)
                putExtra(EXTRA_PHONE_NUMBER_IN, phoneNumber)
                putExtra(EXTRA_POLICY_ACCEPTED, policyAccepted)
            }
        }
    }

    override val mainView: View
        get() = videoContainer
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var presenter: RegisterUserPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set first, because the synthetic references such as btnReady
        // and the input fields resolve against this layout.
        setContentView(R.layout.activity_register_user)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        btnReady.onClickDebounce {
            registerUser()
        }

        Amplitude.getInstance().logEvent("Opened RegisterUser")
        // The presenter gets this activity as its View, and gets the sign-up interactor and UI
        // scheduler from Injection.
        presenter = RegisterUserPresenter(
            this,
            Injection.provideSignUpInteractor(this),
            Injection.uiScheduler
        )
        presenter.start()
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity itself is torn down.
        presenter.stop()
        super.onDestroy()
    }

    override fun reloadAction() {
        // Retrying from the error state only returns to the form. It does not resend the request.
        switchToMain(true)
    }

    internal fun registerUser() {
        // The event is logged on every tap, even when validation then stops the submit.
        Amplitude.getInstance().logEvent("RegisterUser: registered")

        // The name and last name are checked in order, and the first blank field ends the submit.
        // If both are blank, only the name field shows an error until it is filled. Position and
        // subdivision are optional.
        if (isErrorEnabled(etName, tilName)) return

        if (isErrorEnabled(etLastName, tilLastName)) return

        DisplayUtils.hideSoftKeyboard(this)
        // The loading state stays until a View callback from the presenter switches away from it.
        switchToLoad()
        val url = intent.getStringExtra(EXTRA_URL_IN)
        // The phone number is passed as stored. The presenter strips its non-digit characters.
        val phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER_IN)
        presenter.register(
            url!!, phoneNumber!!,
            etName.text.toString(),
            etLastName.text.toString(),
            etPosition.text.toString(),
            etSubdivision.text.toString(),
            intent.getBooleanExtra(EXTRA_POLICY_ACCEPTED, false)
        )
    }

    override fun goToCodeConfirmation(url: String, confirmId: String) {
        // The form is restored before AuthCodeActivity is launched, so the screen is not left in
        // the loading state behind it.
        switchToMain()
        startActivity(AuthCodeActivity.createIntent(this, url, confirmId))
    }

    /**
     * Returns true when the field is empty or whitespace only, such as "  ", and puts the
     * required-field message on its layout. Otherwise it clears the error, so a corrected field
     * loses its message on the next submit.
     */
    private fun isErrorEnabled(et: EditText, til: TextInputLayout): Boolean {
        return if (et.text.isBlank()) {
            til.error = getString(R.string.sign_up_fill_required)
            til.isErrorEnabled = true
            true
        } else {
            til.isErrorEnabled = false
            false
        }
    }

    override fun goToCaptcha(url: String) {
        // The loading state remains while the captcha screen is open. onActivityResult leaves it.
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)
    }

    override fun showError(message: String?) {
        // The message may be null. The error state's retry leads to reloadAction.
        tvErrorMessage.text = message
        switchToError()
    }

    override fun showPopup(error: ServerError) {
        showErrorAlert(error) { switchToMain(true) }
    }

    /**
     * Every result, whatever its request code or result code, returns to the form without
     * resubmitting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        switchToMain(true)
    }
}

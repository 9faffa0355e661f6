/*
 * Collects a phone number in a masked field and passes it to PhoneInputPresenter, which onCreate
 * builds with this activity as its View. The send button starts the presenter's request, and the
 * presenter answers through showLoading, showMain, showError, goToConfirmation or goToCaptcha. The
 * confirmation and captcha screens are opened for a result, and any return from them switches back
 * to the main view.
 */
package ru.brivavia.auth.snils.phone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.amplitude.api.Amplitude
import com.redmadrobot.inputmask.MaskedTextChangedListener

import kotlinx.android.synthetic.main.activity_snils_phone_input.*

import org.jetbrains.anko.textChangedListener

import ru.cherkizovo.R
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.auth.phone.PhoneLoginActivity
import ru.brivavia.auth.phone.code.AuthCodeActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.EditViewUtils
import ru.brivavia.base.extensions.ViewCompatUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ServerError
import ru.brivavia.feedback.FeedbackActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.view.SUPPORT_ACTION
import ru.brivavia.utils.view.showErrorAlert

class PhoneInputActivity: BaseActivity(), LoadState, PhoneInputPresenter.View {

    companion object {
        /**
         * These request codes are used by goToCaptcha and goToConfirmation. onActivityResult does
         * not check them and restores the main view for either one.
         */
        private const val REQUEST_CAPTCHA = 0
        private const val REQUEST_CONFIRM = 2

        private const val EXTRA_SNILS = "extra_snils"
        private const val EXTRA_IS_PASSWORD_RESET = "EXGTRA_IS_PASSWORD_RESET"

        private const val MIN_DIGITS_TO_SEND_ENABLE = 1

        /**
         * In password-reset mode the presenter asserts that snils is non-null, so reset callers
         * must pass it. Registration callers may leave it null.
         */
        fun createIntent(context: Context, snils: String? = null, isForPasswordReset: Boolean): Intent {
            return Intent(context, PhoneInputActivity::class.java).apply {
                putExtra(EXTRA_SNILS, snils)
                putExtra(EXTRA_IS_PASSWORD_RESET, isForPasswordReset)
            }
        }
    }

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override val mainView get() = videoContainer
    override lateinit var tvErrorMessage: TextView

    private lateinit var presenter: PhoneInputPresenter
    private var phoneMaskListener: MaskedTextChangedListener? = null
    var countryCode = "+7"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_snils_phone_input)

        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened PhoneInputActivity")
        // Hint animation is off while the prefix is written, so the hint jumps straight to its
        // collapsed place. It is turned back on afterwards.
        tilPhone.isHintAnimationEnabled = false
        EditViewUtils.setTextWithSelection(etPhone, countryCode)
        tilPhone.isHintAnimationEnabled = true
        // The mask listener is attached after the prefix is written, so it formats only what the
        // user types next.
        updatePhoneTextListener()

        setListeners()

        presenter = PhoneInputPresenter(
                view = this,
                snils = intent.getStringExtra(EXTRA_SNILS),
                isPasswordReset = intent.getBooleanExtra(EXTRA_IS_PASSWORD_RESET, false),
                beginSnilsRegistration = Injection.provideBeginSnilsRegistration(this),
                beginPasswordReset = Injection.provideBeginResetPasswordWithSnils(this)
        )
        presenter.start()
    }

    fun setListeners() {
        etPhone.textChangedListener {
            onTextChanged { charSequence, _, _, _ ->
                charSequence?.let {
                    // The button is enabled only when the text is longer than the prefix plus one
                    // character. With "+7" the limit is 3, so "+7 " stays disabled and "+7 9"
                    // (length 4) enables it.
                    btnSendCode.isEnabled = it.length > countryCode.length + MIN_DIGITS_TO_SEND_ENABLE
                }
            }
        }

        btnSendCode.setOnClickListener(object : View.OnClickListener {
            // Taps are ignored until ViewCompatUtils.DEFAULT_DELAY_MS after an accepted tap, so a
            // double tap sends only one request.
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    startRegistration()
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })

        btnLogin.setOnClickListener(object : View.OnClickListener {
            // This is the same tap guard as on the send button, here keeping one tap from opening
            // the login screen twice.
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    startActivity(PhoneLoginActivity.createIntent(this@PhoneInputActivity))
                    view.postDelayed({ notClicked = true }, ViewCompatUtils.DEFAULT_DELAY_MS)
                }
            }
        })
    }

    fun getPhone(): String {
        // Strips the mask's spaces, so "+7 912 345 67 89" becomes "+79123456789".
        return etPhone.text.toString().replace(" ", "")
    }

    fun startRegistration() {
        presenter.startRegistration(getPhone())
    }

    private fun updatePhoneTextListener() {
        // Removes any earlier mask listener, so only one mask formats the field.
        phoneMaskListener?.let { styledPhoneListener ->
            etPhone.removeTextChangedListener(styledPhoneListener)
        }

        // The mask keeps the country code as a literal and takes ten digits in groups of three,
        // three, two and two.
        phoneMaskListener = MaskedTextChangedListener("$countryCode [000] [000] [00] [00]", false, etPhone, null, null)
        etPhone.addTextChangedListener(phoneMaskListener)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun goToConfirmation(confirmId: String, url: String) {
        startActivityForResult(
                AuthCodeActivity.confirmSnils(this, url, confirmId),
                REQUEST_CONFIRM
        )
    }

    @Suppress("OverridingDeprecatedMember")
    override fun goToCaptcha(url: String) {
        startActivityForResult(
                CaptchaActivity.createIntent(this, url),
                REQUEST_CAPTCHA
        )
    }

    override fun showError(it: ServerError) {
        // Both callbacks return to the main view. The second one also opens the feedback screen,
        // prefilled with the current phone, when the error is listed in SUPPORT_ACTION.
        showErrorAlert(it,
                { switchToMain(true) },
                {
                    switchToMain(true)
                    if (SUPPORT_ACTION.contains(it)) {
                        val intent = FeedbackActivity.createIntent(this, getPhone())
                        startActivity(intent)
                    }
                }
        )
    }

    override fun showLoading() = switchToLoad(true)
    override fun showMain() = switchToMain(true)
    /**
     * Reload does not retry the request. It only shows the main view again.
     */
    override fun reloadAction() = showMain()

    override fun onDestroy() {
        super.onDestroy()
        presenter.stop()
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This covers the captcha path, where the presenter leaves the loading view up. After
        // confirmation the main view is already shown.
        switchToMain(true)
    }
}

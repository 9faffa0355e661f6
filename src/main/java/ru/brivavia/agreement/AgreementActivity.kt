/*
 * Shows the user agreement text, reveals the accept button once the text has been scrolled to its
 * end or fits on screen, and passes acceptance to AgreementPresenter. The presenter loads the text
 * and then calls back into this view to show loading, error or content. After acceptance it
 * chooses the next screen: captcha, registration, signing up an existing user, or simply closing.
 * Loading, error and content views are switched through the LoadState cross-fade helpers, so
 * initCrossFadeAnimator and addLoadAndErrorViews must run before the presenter starts.
 */
package ru.brivavia.agreement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.VISIBLE
import android.widget.TextView

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_agreement.*

import ru.cherkizovo.R
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.auth.phone.PhoneLoginActivity
import ru.brivavia.auth.signup.RegisterUserActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.loadVector
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.internal.di.Injection

class AgreementActivity : BaseActivity(), LoadState, AgreementPresenter.View {

    lateinit var presenter: AgreementPresenter

    override lateinit var tvErrorMessage: TextView
    override val mainView: View
        get() = vgMain
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    companion object {
        const val REQUEST_CAPTCHA = 0

        private const val EXTRA_CAN_GO_BACK = "ru.cherkizovo.extra.CAN_GO_BACK"
        private const val EXTRA_PHONE_NUMBER = "ru.cherkizovo.extra.PHONE_NUMBER"
        private const val EXTRA_NEXT_STEP_URL = "ru.cherkizovo.extra.NEXT_STEP_URL"

        /**
         * Phone number and url are optional, and each extra is only written when non-null, which
         * onCreate later checks with hasExtra.
         */
        fun createIntent(
            context: Context,
            canGoBack: Boolean,
            phoneNumber: String? = null,
            url : String? = null
        ) =
            Intent(context, AgreementActivity::class.java).apply {

                putExtra(EXTRA_CAN_GO_BACK, canGoBack)
                phoneNumber?.let { putExtra(EXTRA_PHONE_NUMBER, phoneNumber) }
                url?.let { putExtra(EXTRA_NEXT_STEP_URL, url) }
            }
    }

    /**
     * When the extra is missing the screen defaults to allowing back navigation.
     */
    private val canGoBack by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra(EXTRA_CAN_GO_BACK, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)

        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        // A closable screen shows a close icon. Otherwise the up arrow is hidden, and back is
        // handled in onBackPressed.
        if (canGoBack) {
            toolbar?.run {
                navigationIcon = loadVector(R.drawable.ic_close, this@AgreementActivity).mutate()
            }
        } else if (canGoBack.not()) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }

        val tmpPhoneNumber: String?
        val nextStepAuthorizationUrl: String?

        if (intent.hasExtra(EXTRA_PHONE_NUMBER) && intent.hasExtra(EXTRA_NEXT_STEP_URL)) {
            tmpPhoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER)
            nextStepAuthorizationUrl = intent.getStringExtra(EXTRA_NEXT_STEP_URL)
        } else {
            tmpPhoneNumber = null
            nextStepAuthorizationUrl = null
        }

        Amplitude.getInstance().logEvent("Opened Agreement")

        presenter = AgreementPresenter(
            this,
            Injection.provideGetAgreementText(this),
            Injection.provideAcceptUpdatedAgreement(this),
            Injection.provideAcceptRegistrationAgreement(this),
            Injection.uiScheduler,
            tmpPhoneNumber,
            nextStepAuthorizationUrl
        )

        setOnScrollListener()

        btnAccept.onClick {
            Amplitude.getInstance().logEvent("Agreement: accepted")
            presenter.acceptAgreement()
        }

        presenter.start()
    }

    private fun setOnScrollListener() {
        // The button is revealed once the visible bottom of the scroll view reaches the text's
        // end. For example, scrollY 900 plus height 600 meets a text height of 1500. It is never
        // hidden again on scrolling back.
        svAgreement.viewTreeObserver.addOnScrollChangedListener {
            if (svAgreement.scrollY + svAgreement.height >= tvAgreement.height) {
                btnAccept.visibility = VISIBLE
            }
        }
    }

    override fun goToCaptcha(url: String) {
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code from the captcha screen, including a cancel, returns to the main content
        // view.
        if (requestCode == REQUEST_CAPTCHA) {
            switchToMain(true)
        }
    }

    override fun showAgreementText(title: String, content: String) {
        tvAgreementTitle.text = title
        tvAgreement.text = content

        // The 50 ms delay lets the new text be laid out first, so its measured height is current
        // when it is compared with the scroll view.
        tvAgreement.postDelayed({ setAcceptButtonVisibility() }, 50)
    }

    private fun setAcceptButtonVisibility() {
        // Short text that fits without scrolling would never fire the scroll listener, so the
        // button is shown directly here.
        if (tvAgreement.height <= svAgreement.height) {
            btnAccept.visibility = VISIBLE
        }
    }

    override fun goToRegister(phoneNumber: String, url: String) {
        startActivity(
            RegisterUserActivity.createIntent(
                this,
                url,
                phoneNumber,
                true
            )
        )
        // Finishing here keeps the agreement screen from coming back when the user presses back
        // from registration.
        finish()
    }

    override fun goSignUpExisting(phoneNumber: String, url: String, policyAccepted: Boolean?) {

        startActivity(
            PhoneLoginActivity.createIntentForSignUpExisting(
                this,
                phoneNumber,
                true,
                url
            )
        )

        // The agreement screen is finished here too, so it does not stay in the back stack behind
        // the phone login screen.
        finish()
    }

    override fun closeAgreement() {
        finish()
    }

    override fun reloadAction() {
        // A retry after an error reloads only the agreement text through the presenter.
        presenter.getAgreementText()
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun onBackPressed() {
        if (canGoBack) {
            super.onBackPressed()
        } else if (canGoBack.not()) {
            moveTaskToBack(true)
        }
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }
}

/*
 * Collects a feedback message, phone, email and, depending on app flags, a company and a login,
 * validates them and hands them to FeedbackPresenter for sending. onCreate builds the presenter
 * and calls start, which calls back showCompany/hideCompany and showSnils/hideSnils to toggle the
 * optional fields. A tap on the send area runs sendFeedback: validateData stores cleaned values in
 * the activity's fields, the screen switches to loading, and the presenter later answers with
 * feedbackSent or onError. The LoadState members switch the screen between the main, load and
 * error views.
 */
package ru.brivavia.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.TextView

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_feedback.*

import org.jetbrains.anko.textChangedListener

import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.extensions.hideSoftKeyboard
import ru.brivavia.base.extensions.setTextWithSelection
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.internal.di.Injection

class FeedbackActivity : BaseActivity(), FeedbackPresenter.View, FeedbackPopupDialog.Callback, LoadState {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    private lateinit var presenter: FeedbackPresenter
    /**
     * Read lazily from the launching intent on first access in onCreate; null when createIntent
     * was called without a phone.
     */
    private val phone: String? by lazy { intent.getStringExtra(EXTRA_PHONE_NUMBER) }
    /**
     * Set only by validateData when the description is non-empty; sendFeedback reads it only after
     * validateData returned true, which requires that case.
     */
    private lateinit var text: String
    /**
     * These hold the cleaned values from the latest validateData run and are passed to the
     * presenter as they stand.
     */
    private var email: String? = null
    private var login: String? = null
    private var phoneMobile: String? = null
    private var companyTitle: String? = null

    /**
     * The root layout serves as the LoadState main view.
     */
    override val mainView: View get() =
            vgRoot

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Load and error views are set up before any state switch can be requested.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        setupListeners()
        Amplitude.getInstance().logEvent("Opened Feedback")

        // The presenter receives this activity as its View, the send use case and a UI scheduler
        // from Injection.
        presenter = FeedbackPresenter(
                this,
                Injection.provideFeedback(this),
                Injection.uiScheduler
        )
        // Prefills the phone passed through createIntent before start toggles the optional fields.
        etPhone.setTextWithSelection(phone)
        presenter.start()
    }

    /**
     * The presenter's Snils callbacks toggle the login container flLogin.
     */
    override fun showSnils() {
        flLogin.visibility = View.VISIBLE
    }

    override fun hideSnils() {
        flLogin.visibility = View.GONE
    }

    private fun setupListeners() {
        val delayMs = DEFAULT_DELAY_MS
        // Ignores repeated taps until the delay has passed
        vgSendFeedback.setOnClickListener(object : View.OnClickListener {
            // Each listener keeps its own flag: a second tap within delayMs is dropped, and the
            // flag is reset by postDelayed even when validation failed.
            private var notClicked = true

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    sendFeedback()
                    view.postDelayed({ notClicked = true }, delayMs)
                }
            }
        })
        // Clearing the phone makes the text watcher hide this icon again.
        ivClear.setOnClickListener {
            etPhone.text!!.clear()
        }
        etPhone.textChangedListener {
            // Keeps the clear icon visible only while the phone field holds text.
            onTextChanged { charSequence, _, _, _ ->
                ivClear.visibility = if (charSequence.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Checks every field and marks each bad one with an error in place of its hint; returns true
     * only if all pass. Checks go on after a failure so all errors show at once, except the login
     * check, which returns false at once.
     */
    private fun validateData(): Boolean {
        var out = true

        if (etProblemDescription.text!!.isEmpty()) {
            tilProblemDescription.hint = null
            tilProblemDescription.error = getString(R.string.feedback_general_error)
            out = false
        } else {
            text = etProblemDescription.text.toString()
        }
        if (etPhone.text!!.isEmpty()) {
            tilPhone.hint = null
            tilPhone.error = getString(R.string.feedback_general_error)
            out = false
        } else {
            // Strips spaces, parentheses and hyphens before matching, e.g. "+7 (900) 123-45-67"
            // becomes "+79001234567", which Patterns.PHONE accepts.
            val phoneStr = etPhone.text.toString()
                .replace(" ", "")
                .replace("(", "")
                .replace(")", "")
                .replace("-", "")
            if (Patterns.PHONE.matcher(phoneStr).matches()) {
                phoneMobile = phoneStr
            } else {
                tilPhone.hint = null
                tilPhone.error = getString(R.string.feedback_general_error)
                out = false
            }
        }
        // The company field is required only when the presenter asks for it; otherwise the title
        // still comes from getCompanyName.
        if (presenter.shouldCheckCompany()) {
            if (etCompany.text!!.isEmpty()) {
                tilCompany.hint = null
                tilCompany.error = getString(R.string.feedback_general_error)
                out = false
            } else {
                companyTitle = getCompanyName()
            }
        } else {
            companyTitle = getCompanyName()
        }
        if (etEmail.text!!.isEmpty()) {
            tilEmail.hint = null
            tilEmail.error = getString(R.string.feedback_general_error)
            out = false
        } else {
            // Only spaces are removed; the remainder must match Patterns.EMAIL_ADDRESS.
            val emailStr = etEmail.text.toString().replace(" ", "")
            if (Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
                email = emailStr
            } else {
                tilEmail.hint = null
                tilEmail.error = getString(R.string.feedback_general_error)
                out = false
            }
        }
        // Login is required under the same flag that makes the presenter show flLogin; spaces and
        // hyphens are stripped, e.g. "123-456 789 00" becomes "12345678900".
        if (MainApp.isCherkisovo) {
            if (etLogin.text!!.isEmpty()) {
                tilLogin.hint = null
                tilLogin.error = getString(R.string.feedback_general_error)
                return false
            }

            login = etLogin.text
                .toString()
                .replace(" ", "")
                .replace("-", "")
        }

        return out
    }

    override fun hideCompany() {
        flCompany.visibility = View.GONE
    }

    override fun showCompany() {
        flCompany.visibility = View.VISIBLE
    }

    /**
     * Maps the app's package name to a fixed company title; any other package falls back to the
     * text typed into etCompany.
     */
    private fun getCompanyName(): String = when (packageName) {
        "ru.kingdom" -> "Бета"
        "ru.perchatka" -> "Сигма"
        "ru.aton" -> "Гамма"
        "ru.team" -> "Дельта"
        "ru.marka" -> "Альфа"
        "ru.uley" -> "Омега"
        "ru.cherkizovo" -> "Вега"
        else -> etCompany.text.toString()
    }

    private fun sendFeedback() {
        Amplitude.getInstance().logEvent("Feedback: clicked on send")
        // On invalid input the field errors stay shown and the screen stays on the main view.
        if (!validateData()) return
        hideSoftKeyboard()
        switchToLoad()
        // email is non-null here because validateData returns true only after setting it.
        presenter.sendFeedback(getString(R.string.app_name),
            companyTitle, email!!, phoneMobile, login, text)
    }

    /**
     * The dialog's OK leads to onOkClick, which closes this activity.
     */
    override fun feedbackSent() {
        Amplitude.getInstance().logEvent("Feedback: sent")
        switchToMain()
        FeedbackPopupDialog.newInstance(this)
                .show(supportFragmentManager, TAG)
    }

    /**
     * Shows the failure message in the error view.
     */
    override fun onError(throwable: Throwable) {
        tvErrorMessage.text = throwable.message
        switchToError()
    }

    override fun onOkClick() {
        finish()
    }

    /**
     * Going back to the main view keeps the entered text, so the user can send again.
     */
    override fun reloadAction() {
        switchToMain()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"
        private val TAG = "FeedbackActivity"

        /**
         * phone defaults to null; the extra is then stored as null, and the phone property reads
         * null.
         */
        fun createIntent(context: Context, phone: String? = null): Intent =
                Intent(context, FeedbackActivity::class.java).also {
                    it.putExtra(EXTRA_PHONE_NUMBER, phone)
                }
    }
}

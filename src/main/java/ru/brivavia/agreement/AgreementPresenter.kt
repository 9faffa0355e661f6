/*
 * Drives an agreement screen: it loads the agreement text and then accepts it through one of two
 * flows, reporting progress and results to the View. getAgreementText stores the accept URL that
 * the registration flow later sends, so the text must load before a registration accept. Each
 * request is observed on the UI scheduler and added to the inherited subscriptions. Failures go to
 * processError, which sends captcha errors to the captcha screen and shows anything else as an
 * error.
 */
package ru.brivavia.agreement

import io.reactivex.Scheduler
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.AcceptRegistrationAgreement
import ru.brivavia.domain.auth.AcceptUpdatedAgreement
import ru.brivavia.domain.auth.AuthState
import ru.brivavia.domain.auth.GetAgreementText
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class AgreementPresenter(
        private val view: View,
        private val getAgreementText: GetAgreementText,
        private val acceptAgreement: AcceptUpdatedAgreement,
        private val acceptRegistrationAgreement: AcceptRegistrationAgreement,
        @UiThread private val uiScheduler: Scheduler,
        private val phoneNumber: String?,
        private val nextStepUrl: String?
) : SubscriptionsPresenter() {

    /**
     * Filled only by a successful text load, and read by the registration accept.
     */
    private lateinit var acceptRegistrationUrl: String

    override fun start() {
        getAgreementText()
    }

    fun getAgreementText() {
        view.showLoading()
        // showContent runs in doOnSuccess, before the subscriber, so the loading state is cleared
        // only on success; on failure processError shows the error instead.
        val sub = getAgreementText.execute(GetAgreementText.Params(nextStepUrl))
                .observeOn(uiScheduler)
                .doOnSuccess { view.showContent() }
                .subscribe({ rules ->
                    acceptRegistrationUrl = rules.acceptUrl
                    view.showAgreementText(rules.agreementTitle, rules.agreementText)
                }, ::processError)
        subscriptions += sub
    }

    fun acceptAgreement() {
        view.showLoading()
        // Registration flow only when both the phone number and the next step URL are known
        if (nextStepUrl != null && phoneNumber != null) {
            acceptRegistrationAgreement(phoneNumber)
        } else {
            acceptUpdatedAgreement()
        }

    }

    private fun acceptUpdatedAgreement() {
        // The updated-agreement accept takes no params and completes without a value, so
        // closeAgreement is called with no arguments.
        val sub = acceptAgreement.execute(null)
                .observeOn(uiScheduler)
                .doOnComplete { view.showContent() }
                .subscribe(view::closeAgreement, ::processError)
        subscriptions += sub
    }

    private fun acceptRegistrationAgreement(phoneNumber: String) {
        // Maps the auth state to the next screen: a new user goes to registration, an existing
        // user goes to sign-up with policyAccepted true because the agreement was just accepted,
        // and a captcha demand opens the captcha screen.
        val sub = acceptRegistrationAgreement.execute(
                AcceptRegistrationAgreement.Params(phoneNumber, acceptRegistrationUrl))
                .observeOn(uiScheduler)
                .doOnSuccess { view.showContent() }
                .subscribe({ state ->
                    when (state) {
                        is AuthState.RegisterUser -> view.goToRegister(
                                state.phoneNumber,
                                state.url
                        )

                        is AuthState.SkipRegistration -> view
                                .goSignUpExisting(state.phoneNumber, state.url, true)

                        is AuthState.ShowCaptcha -> view.goToCaptcha(state.url)
                    }
                }, ::processError)
        subscriptions += sub
    }

    fun processError(error: Throwable) {
        Timber.e(error)
        if (error.isCaptchaError()) {
            view.goToCaptcha(error.getCaptchaUrl())
        } else {
            view.showError(error.message)
        }
    }

    interface View {
        fun showLoading()
        fun goToCaptcha(url: String)
        fun showContent()
        fun showError(message: String?)
        fun showAgreementText(title: String, content: String)
        fun closeAgreement()
        fun goToRegister(phoneNumber: String, url: String)
        fun goSignUpExisting(phoneNumber: String, url: String, policyAccepted: Boolean?)
    }
}

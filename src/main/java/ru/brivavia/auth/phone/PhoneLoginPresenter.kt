/*
 * Drives the phone-number login screen. Start shows an interaction notice when MainApp.isMarka is
 * set, then loads the policy and agreement URLs. Login and signupExisting strip spaces from the
 * number and send it with MainApp.version to their use case. On the UI scheduler, each resulting
 * AuthState becomes one View call, and errors go to processError. Every subscription is added to
 * the inherited subscriptions collection.
 */
package ru.brivavia.auth.phone

import io.reactivex.Scheduler

import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.asServerError
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.domain.auth.AuthState
import ru.brivavia.domain.auth.LoginByPhone
import ru.brivavia.domain.auth.SignUpExisting
import ru.brivavia.domain.users.GetUsageAgreement
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class PhoneLoginPresenter(
        private val view: View,
        private val loginByPhone: LoginByPhone,
        private val signUpExisting: SignUpExisting,
        private val networkSettings: NetworkSettings,
        private val getUsageAgreement: GetUsageAgreement,
        @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {
    /**
     * Stays null until getUsageAgreement emits; a failure is only logged, so both URLs can remain
     * null.
     */
    var policyUrl: String? = null
    var agreementUrl: String? = null

    override fun start() {
        if (MainApp.isMarka) {
            view.showInteractionNoticePopup()
        }
        loadInfo()
    }

    private fun loadInfo() {
        // Unlike login, there is no observeOn here, so both fields are set on whatever thread the
        // use case emits on.
        subscriptions += getUsageAgreement.execute(null).subscribe({
            policyUrl = it.policy
            agreementUrl = it.userAgreement
        }, {
            Timber.e(it)
        })
    }

    // Switches to the test server when the test phone number is entered.
    private fun checkIfTestUrl(number: String) {
        Timber.i("Number: $number, test: +70000000000, is_test: ${number == "+70000000000"}")
        // Spaces are removed before comparing, so "+7 000 000 00 00" also matches; nothing in this
        // class restores the previous baseUrl.
        if (number.replace(" ", "") == "+70000000000") {
            networkSettings.baseUrl = "https://test-server.example/net_home/"
        }
    }

    fun login(number: String) {
        val phone = number.replace(" ", "")
        // Gets the raw number and strips spaces itself; it runs before the request is started.
        checkIfTestUrl(number)
        subscriptions += loginByPhone.execute(LoginByPhone.Params(phone, null, null, MainApp.version))
                .observeOn(uiScheduler)
                .subscribe({
                    handler(it)
                }, {
                    processError(it)
                })
    }

    /**
     * Unlike login, this path never calls checkIfTestUrl, so it keeps whatever baseUrl is already
     * set.
     */
    fun signupExisting(number: String, url: String, policyAccepted: Boolean) {
        val number = number.replace(" ", "")
        subscriptions += signUpExisting.execute(SignUpExisting.Params(number, policyAccepted, url, MainApp.version))
                .observeOn(uiScheduler)
                .subscribe({
                    handler(it)
                }, {
                    processError(it)
                })
    }

    private fun handler(it: AuthState) {
        Timber.i("AuthState: $it")
        // Used as a statement, so each AuthState branch makes exactly one View call; CreateCompany
        // shows access forbidden instead of navigating.
        when (it) {
            is AuthState.ChoseCompany -> view.goToChooseCompany(it.phoneNumber)
            is AuthState.RegisterUser -> view.goToRegister(it.phoneNumber, it.url)
            is AuthState.GetToken -> view.goToCodeConfirmation(it.url, it.confirmationId)
            is AuthState.CreateCompany -> view.showAccessForbidden()
            is AuthState.GoToAcceptPolicy -> view.goToAcceptPolicy(it.phoneNumber, it.url)
            is AuthState.ShowNotRegisteredText -> view.showNotRegisteredText()
            is AuthState.ShowCaptcha -> view.goToCaptcha(it.url)
        }
    }

    fun processError(error: Throwable) {
        Timber.e(error)
        // The two ifs exclude each other, so every error leads to exactly one View call: either a
        // captcha screen or a popup.
        val isCaptchaError = error.isCaptchaError()
        if (isCaptchaError) {
            view.goToCaptcha(error.getCaptchaUrl())
        }
        if (!isCaptchaError) {
            // A failure the server did not explain is shown with its own message.
            view.showPopup(error.asServerError())
        }
    }

    interface View {
        fun goToCodeConfirmation(url: String, confirmId: String)
        fun goToRegister(phoneNumber: String, url: String)
        fun goToChooseCompany(phoneNumber: String)
        fun goToAcceptPolicy(phoneNumber: String, url: String)
        fun goToCaptcha(url: String)
        fun showError(message: String)
        fun showNotRegisteredText()
        fun showAccessForbidden()
        fun hideHelp()
        fun openProblemExplanation()
        fun showPopup(error: ServerError)
        fun showInteractionNoticePopup()
        fun openExplanation()
        fun openFeedback()
    }
}

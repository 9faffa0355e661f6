/*
 * Runs the SMS-code steps of phone authentication. Each public action strips spaces from its
 * input, runs a domain use case, moves the result onto the UI scheduler and passes the outcome to
 * the View, while every failure goes through processError. startCompletePhone stores the
 * confirmation id that snilsCompleteConfirmPhone and ordinaryCompleteConfirmPhone later read with
 * `!!`, so it must have succeeded before either is called. loginBySmsCode takes its id as an
 * argument and ends either in the email login screen or in a state download followed by finishing
 * the login.
 */
package ru.brivavia.auth.phone.code

import io.reactivex.Scheduler
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.AuthState
import ru.brivavia.domain.auth.CompleteConfirmPhone
import ru.brivavia.domain.auth.ConfirmSnilsRegistration
import ru.brivavia.domain.auth.LoginBySmsCode
import ru.brivavia.domain.auth.StartConfirmPhone
import ru.brivavia.domain.network.response.auth.PasswordSettings
import ru.brivavia.domain.users.DownloadState
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

/**
 * Presenter
 */
class AuthCodePresenter(
        private val view : View,
        private val loginBySmsCode : LoginBySmsCode,
        private val downloadState : DownloadState,
        private val startConfirmPhone : StartConfirmPhone,
        private val completeConfirmPhone : CompleteConfirmPhone,
        private val confirmSnilsRegistration : ConfirmSnilsRegistration,
        @param:UiThread private val uiScheduler : Scheduler
) : SubscriptionsPresenter() {

    /**
     * Callbacks the presenter drives; use-case results reach them after observeOn(uiScheduler),
     * while clickedOnProblem calls them on the caller's thread.
     */
    interface View {
        fun showContent()
        fun goToCaptcha(url : String)
        fun showError(message : String?)
        fun openFeedback()
        fun showPopup(it : ServerError)
        fun onLoginFinished()
        fun processStartConfirmPhoneError()
        fun enableCodeError(enable : Boolean)
        fun onConfirmedPhone()
        fun onSnilsConfirmedPhone(url : String, hash : String, passwordSettings : PasswordSettings)
        fun openExplanation()
        fun goToEmailLogin()
    }

    /**
     * Written only by startCompletePhone on success; the two complete methods read it with `!!`,
     * so calling them while it is still null throws NullPointerException.
     */
    var confirmationId : String? = null

    fun clickedOnProblem() {
        // The kingdom flavour gets the explanation screen, and every other flavour gets the
        // feedback screen.
        val kingdom = MainApp.isKingdom()
        if (kingdom)
            view.openExplanation()
        else
            view.openFeedback()
    }

    /**
     * No work is needed on start; each flow begins from an explicit call.
     */
    override fun start() {

    }

    fun startCompletePhone(phone : String) {
        // A number typed as "900 123 45 67" is sent as "9001234567", together with the app
        // version.
        val Phone = phone.replace(" ", "")

        subscriptions += startConfirmPhone.execute(StartConfirmPhone.Params(Phone, MainApp.version))
                .observeOn(uiScheduler)
                .subscribe(
                        { confirmationId = it
                            view.showContent()
                        },
                        ::processError
                )
    }

    fun snilsCompleteConfirmPhone(url : String, code : String) {
        val Code = code.replace(" ", "")

        subscriptions += confirmSnilsRegistration.execute(ConfirmSnilsRegistration.Params(url, confirmationId!!, Code))
                .observeOn(uiScheduler)
                .subscribe(
                        {
                            // Both result kinds lead to the same callback with url, hash and
                            // password settings; any other AuthState is ignored without feedback.
                            if (it is AuthState.CompleteSnilsLoginRegistration) view.onSnilsConfirmedPhone(it.url, it.hash, it.passwordSettings)
                            else if (it is AuthState.CompleteSnilsPasswordReset) view.onSnilsConfirmedPhone(it.url, it.hash, it.passwordSettings)
                        },
                        ::processError
                )
    }

    fun ordinaryCompleteConfirmPhone(code : String) {
        val Code = code.replace(" ", "")
        Timber.i("ConfirmationId: $confirmationId")
        // The stored id from startCompletePhone is used here, not one passed in.
        subscriptions += completeConfirmPhone.execute(CompleteConfirmPhone.Params(confirmationId!!, Code))
                .observeOn(uiScheduler)
                .subscribe(
                        {
                            view.onConfirmedPhone()
                        },
                        ::processError
                )
    }

    /**
     * The confirmationId parameter shadows the field, so this flow uses the caller's id and never
     * the stored one.
     */
    fun loginBySmsCode(url : String, confirmationId : String, code : String) {
        Timber.i("I am here")
        val Code = code.replace(" ", "")

        subscriptions += loginBySmsCode.execute(LoginBySmsCode.Params(url, confirmationId, Code))
                .observeOn(uiScheduler)
                .subscribe(
                        {
                            // A null first element means there is nothing to finish through email
                            // login, so the user state is downloaded instead.
                            val logpas = it.first

                            if (logpas == null) {
                                downloadState()
                            } else {
                                view.goToEmailLogin()
                            }
                        },
                        ::processError
                )
    }

    private fun goToMain() {
        view.showContent()
        view.onLoginFinished()
    }

    /**
     * Success and error both end in goToMain, so a failed download still completes the login.
     */
    private fun downloadState() {
        subscriptions += downloadState.execute(null)
                .observeOn(uiScheduler)
                .subscribe(
                        { goToMain() },
                        { goToMain() }
                )
    }

    /**
     * The captcha check runs first, so a captcha error that is also a ServerError opens the
     * captcha rather than the popup.
     */
    fun processError(error : Throwable) {
        Timber.e(error)

        val captchaError = error.isCaptchaError()
        if (captchaError) view.goToCaptcha(error.getCaptchaUrl())
        else if (error is ServerError) {
            view.showPopup(error)
        } else view.showError(error.message)
    }
}

/*
 * Builds a registration request from the form values and turns the use case's auth states and
 * errors into navigation on the View. The phone number is reduced to digits, the policy flag is
 * sent as true or null, and the app version is attached. Emissions are observed on the UI
 * scheduler. GetToken leads to code confirmation, ShowCaptcha leads to the captcha screen, and
 * other states are ignored.
 */
package ru.brivavia.auth.signup

import io.reactivex.Scheduler

import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.AuthState
import ru.brivavia.domain.auth.RegisterUser
import ru.brivavia.utils.rx.UiThread

class RegisterUserPresenter(
    val view: View,
    private val registerUser: RegisterUser,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    override fun start() {}

    /**
     * Matches runs of non-digit characters. Replacing them with "" turns "+7 (912) 345-67-89" into
     * "79123456789".
     */
    private val numberFormatRegex = "\\D+".toRegex()

    fun register(
        url: String,
        phoneNumber: String,
        name: String,
        lastName: String,
        position: String,
        subDivision: String,
        policyAccepted: Boolean
    ) {
        subscriptions.plusAssign(
            registerUser.execute(
                RegisterUser.Params(
                    url = url,
                    phoneNumber = phoneNumber.replace(numberFormatRegex, ""),
                    name = name,
                    surname = lastName,
                    position = position,
                    subdivision = subDivision,
                    policyAccepted = if(policyAccepted) true else null,
                    versionName = MainApp.version
                )
            )
                .observeOn(uiScheduler)
                .subscribe({ state ->
                    when (state) {
                        is AuthState.GetToken -> view.goToCodeConfirmation(
                            url = state.url,
                            confirmId = state.confirmationId
                        )
                        is AuthState.ShowCaptcha -> view.goToCaptcha(state.url)
                        else -> {
                        }
                    }
                }, ::processError)
        )
    }

    fun processError(error: Throwable) {
        // The captcha check comes first, so an error that is both a captcha error and a
        // ServerError opens the captcha screen. Other ServerErrors show a popup. Any remaining
        // error passes its message, which may be null, to showError.
        when {
            error.isCaptchaError() -> view.goToCaptcha(error.getCaptchaUrl())
            error is ServerError -> view.showPopup(error)
            else -> {
                view.showError(error.message)
            }
        }
    }

    interface View {

        fun goToCaptcha(url: String)

        fun goToCodeConfirmation(url: String, confirmId: String)

        fun showError(message: String?)

        fun showPopup(error: ServerError)
    }
}

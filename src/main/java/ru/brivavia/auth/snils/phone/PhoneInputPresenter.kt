/*
 * Starts either a SNILS password reset or a SNILS registration for a phone number, chosen by
 * isPasswordReset, and drives the View from the outcome. A success carrying either confirmation
 * state sends the view to confirmation. An error is routed by processError to the captcha screen
 * or to an error alert.
 */
package ru.brivavia.auth.snils.phone

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.asServerError
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.AuthState
import ru.brivavia.domain.auth.BeginResetPasswordWithSnils
import ru.brivavia.domain.auth.BeginSnilsRegistration

import timber.log.Timber

class PhoneInputPresenter(val view: View,
                          val snils: String?,
                          private val isPasswordReset: Boolean,
                          private val beginSnilsRegistration: BeginSnilsRegistration,
                          private val beginPasswordReset: BeginResetPasswordWithSnils)
    : SubscriptionsPresenter() {

    interface View {
        fun goToConfirmation(confirmId: String, url: String)
        fun goToCaptcha(url: String)
        fun showLoading()
        fun showMain()
        fun showError(it: ServerError)
    }

    override fun start() {
    }

    fun startRegistration(phoneNumber: String) {
        view.showLoading()

        val single = when (isPasswordReset) {
            // In reset mode, snils!! throws if the activity was started without a SNILS.
            true -> beginPasswordReset.execute(
                    BeginResetPasswordWithSnils.Params(login = snils!!, phone = phoneNumber)
            )
            false -> beginSnilsRegistration.execute(
                    BeginSnilsRegistration.Params(phone = phoneNumber)
            )
        }

        // The subscription is kept in the inherited subscriptions. Results are moved to the main
        // thread because every View call updates the UI.
        subscriptions += single
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { state ->
                            view.showMain()
                            Timber.e("Class: " + state::class.toString())
                            // Any other state only leaves the main view shown.
                            if (state is AuthState.ConfirmSnilsLoginRegistration) {
                                view.goToConfirmation(state.confirmationId, state.url)
                            } else if (state is AuthState.ConfirmSnilsPasswordReset) {
                                view.goToConfirmation(state.confirmationId, state.url)
                            }
                        },
                        this::processError
                )
    }

    /**
     * Exactly one of the two View calls runs. On a captcha error showMain is not called, so the
     * loading view stays until the activity returns from the captcha screen.
     */
    fun processError(error: Throwable) {
        Timber.e(error)

        val isCaptchaError = error.isCaptchaError()
        if (isCaptchaError) {
            view.goToCaptcha(error.getCaptchaUrl())
        }
        if (!isCaptchaError) {
            view.showError(error.asServerError())
        }
    }
}

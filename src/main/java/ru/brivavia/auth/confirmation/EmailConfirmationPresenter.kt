/*
 * Runs email confirmation and then a state download as one reactive chain, and reports the outcome
 * to the View on the Android main thread. A failure in either step is logged and sorted into one
 * of three paths: captcha, server error popup or plain message.
 */
package ru.brivavia.auth.confirmation

import androidx.annotation.StringRes

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.ConfirmByEmail
import ru.brivavia.domain.users.DownloadState

import timber.log.Timber

class EmailConfirmationPresenter(
    val view: View,
    private val provideConfirmByEmail: ConfirmByEmail,
    private val downloadState: DownloadState
) : SubscriptionsPresenter() {

    override fun start() = Unit

    fun login(code: String, hash: String, email: String, url: String) {
        // The state download starts only after confirmation completes. An error in either step
        // skips the rest of the chain and goes to processError.
        val subscribe = provideConfirmByEmail.execute(ConfirmByEmail.Params(email, hash, url, code))
            .andThen(downloadState.execute(null))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { view.onLoginSuccess() },
                { error ->
                    processError(error)
                }
            )
        // The subscription is kept by the base presenter alongside its others.
        subscriptions += subscribe
    }

    fun processError(error: Throwable) {
        Timber.e(error)

        // The captcha check comes first, so a captcha error opens the captcha screen even if it is
        // also a ServerError.
        val isCaptchaError = error.isCaptchaError()
        if (isCaptchaError) {
            view.goToCaptcha(error.getCaptchaUrl())

        } else if (!isCaptchaError) {
            if (error is ServerError) {
                view.showPopup(error)
            } else {
                // A non-server error shows its message, which may be null.
                view.showError(error.message)
            }
        }
    }

    interface View {
        fun onLoginSuccess()
        fun showError(@StringRes messageRes: Int)
        fun showError(message: String?)
        fun goToCaptcha(url: String)
        fun showPopup(it: ServerError)
        fun showMain()
    }
}

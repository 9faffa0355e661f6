/*
 * Sends a password-restore request for a login at a given network URL and routes the outcome to
 * the View. A success opens a confirmation dialog, a captcha error opens the captcha screen, and
 * any other error is shown as a ServerError. Results are observed on the UI scheduler, so the View
 * calls run there.
 */
package ru.brivavia.auth.restore

import io.reactivex.Scheduler

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.asServerError
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.RestorePassword
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class RestorePasswordPresenter(
    private val view: View,
    private val restorePassword: RestorePassword,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {
    override fun start() {
    }

    fun restorePassword(networkUrl: String, login: String) {
        // The subscription is added to the inherited subscriptions. Both callbacks run after
        // observeOn, so they reach the View on uiScheduler.
        subscriptions.plusAssign(restorePassword.execute(RestorePassword.Params(networkUrl, login))
            .observeOn(uiScheduler)
            .subscribe({
                view.showSuccessRestoredDialog()
            }, ::processError))
    }

    fun processError(error: Throwable) {
        // Every error is logged before it is routed.
        Timber.e(error)
        val isCaptchaError = error.isCaptchaError()
        if (isCaptchaError) {
            view.goToCaptcha(error.getCaptchaUrl())
        } else if (!isCaptchaError) {
            view.showError(error.asServerError())
        }
    }

    interface View {

        fun showError(error: ServerError)

        fun showSuccessRestoredDialog()

        fun goToCaptcha(url: String)
    }
}

/*
 * Fetches a captcha for the given URL, shows its image, and submits the typed code to the
 * confirmation URL that came with it. A right code closes the screen, while a wrong one makes
 * reload clear the input and fetch a fresh captcha. Failures go to a popup for ServerError and to
 * the error view otherwise.
 */
package ru.brivavia.auth.captcha

import io.reactivex.android.schedulers.AndroidSchedulers
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.ServerError
import ru.brivavia.domain.auth.GetCaptcha
import ru.brivavia.domain.auth.ResolveCaptcha
import ru.brivavia.domain.network.response.auth.Captcha
import timber.log.Timber

class CaptchaPresenter(val view: View,
                       val getCaptcha: GetCaptcha,
                       val resolveCaptcha: ResolveCaptcha,
                       val url: String) : SubscriptionsPresenter() {

    /**
     * Set only after a captcha loads. confirm does nothing if called before that.
     */
    lateinit var confirmationUrl: String

    override fun start() {
        // Each call, including the one from reload, replaces confirmationUrl with the one from the
        // new captcha.
        val sub = getCaptcha.execute(GetCaptcha.Params(url))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ captcha: Captcha ->
                    confirmationUrl = captcha.confirmationUrl
                    view.showImage(captcha.base64Image)
                }, ::processError)
        subscriptions += sub
    }

    fun confirm(code: String) {
        if (!::confirmationUrl.isInitialized) return
        val sub = resolveCaptcha.execute(ResolveCaptcha.Params(confirmationUrl, code))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ b ->
                    Timber.i("Boolean: $b")
                    // true closes the screen; false means the code was rejected, so a new captcha
                    // is requested.
                    when (b) {
                        true -> {
                            view.closeSuccessfully()

                        }

                        false -> reload()
                    }
                }, ::processError)
        subscriptions += sub
    }

    /**
     * ServerError is checked first so it gets the popup rather than the generic message.
     */
    fun processError(it: Throwable) {
        Timber.e(it)
        when (it) {
            is ServerError -> view.showPopup(it)
            else -> view.showError(it.message)
        }
    }

    fun reload() {
        view.reload()
        confirmationUrl = ""
        start()
    }

    interface View {
        fun showImage(text: String)
        fun closeSuccessfully()
        fun showError(text: String?)
        fun reload()
        fun showPopup(it: ServerError)
    }
}

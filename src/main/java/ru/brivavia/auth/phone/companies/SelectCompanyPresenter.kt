/*
 * Drives the company selection screen: it loads the companies for a phone number, then runs phone
 * login for the chosen company and sends the resulting AuthState to a screen on the View. Each
 * request shows loading first, moves its result onto the UI scheduler, shows content on success
 * and passes any error to processError. Disposables are gathered in subscriptions and cleared in
 * stop.
 */
package ru.brivavia.auth.phone.companies

import io.reactivex.Scheduler
import timber.log.Timber

import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.AuthState
import ru.brivavia.domain.auth.CompanyNetwork
import ru.brivavia.domain.auth.GetAvailableCompanies
import ru.brivavia.domain.auth.LoginByPhone
import ru.brivavia.utils.rx.UiThread

class SelectCompanyPresenter(
        val view: View,
        private val getAvailableCompanies: GetAvailableCompanies,
        private val loginByPhone: LoginByPhone,
        @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    override fun start() {}

    override fun stop() {
        subscriptions.clear()
    }

    fun getCompanies(phoneNumber: String) {
        // Loading is shown before the request starts. doOnSuccess runs ahead of subscribe's
        // success callback, so the content view is already visible when showCompanies fills the
        // list.
        view.showLoading()

        val single = getAvailableCompanies.execute(GetAvailableCompanies.Params(phoneNumber))
                .observeOn(uiScheduler)
                .doOnSuccess { view.showContent() }

        val disposable = single
                .subscribe(view::showCompanies, this::processError)

        subscriptions += disposable
    }

    /**
     * On success the content is shown first, and then the AuthState picks the next screen. An
     * AuthState not matched by the when only shows the content.
     */
    fun startLoginBySMS(number: String, companyNetwork: CompanyNetwork) {
        view.showLoading()

        val disposable = loginByPhone.execute(
                LoginByPhone.Params(number, null, companyNetwork, MainApp.version)
        )
                .observeOn(uiScheduler)
                .doOnSuccess { view.showContent() }
                .subscribe({ authState ->
                    when (authState) {
                        is AuthState.GetToken -> view.goToCodeConfirmation(authState.url, authState.confirmationId)
                        is AuthState.RegisterUser -> view.goToRegister(authState.phoneNumber, authState.url)
                        is AuthState.GoToAcceptPolicy -> view.goToAcceptPolicy(authState.phoneNumber, authState.url)
                        is AuthState.ShowCaptcha -> view.goToCaptcha(authState.url)
                    }

                }, this::processError)

        subscriptions += disposable
    }

    /**
     * Every error is logged first. Captcha errors open the captcha screen with the URL carried by
     * the error and leave the loading view in place. All other errors show the error view with the
     * Throwable's message.
     */
    fun processError(error: Throwable) {
        Timber.e(error)

        val isCaptcha = error.isCaptchaError()

        if (isCaptcha) {
            view.goToCaptcha(error.getCaptchaUrl())
        } else {
            if (!isCaptcha)
                view.showError(error.message)
        }
    }

    /**
     * Implemented by SelectCompanyActivity. Results and errors arrive on uiScheduler, while
     * showLoading is called on whatever thread calls the presenter.
     */
    interface View {

        fun showLoading()

        fun showContent()

        fun showError(message: String?)

        fun goToCaptcha(url: String)

        fun goToCodeConfirmation(
                url: String,
                confirmId: String
        )

        fun goToRegister(phoneNumber: String, url: String)

        fun goToAcceptPolicy(phoneNumber: String, url: String)

        fun showCompanies(companies: List<CompanyNetwork>)

        fun showBrowserLink()

    }
}

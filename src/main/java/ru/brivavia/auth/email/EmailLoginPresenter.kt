/*
 * Drives the email sign-in screen: on start it loads the agreement links and any saved network
 * address and login, and on login it sends the credentials and routes by the returned auth state.
 * An SMS state opens phone login and an email-confirmation state opens that screen. Any other
 * state continues with the returned home code, saves the network and login, then downloads state
 * before reporting success. Every failing step goes to processError, and all subscriptions go into
 * the subscriptions holder from SubscriptionsPresenter.
 */
package ru.brivavia.auth.email

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.AuthState
import ru.brivavia.domain.auth.ContinueHomeCodeLogin
import ru.brivavia.domain.auth.GetUserLoginData
import ru.brivavia.domain.auth.HomeCodeHolder
import ru.brivavia.domain.auth.LoginByEmail
import ru.brivavia.domain.auth.SaveUserLoginData
import ru.brivavia.domain.auth.UserLoginData
import ru.brivavia.domain.users.DownloadState
import ru.brivavia.domain.users.GetUsageAgreement
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class EmailLoginPresenter(
    val view: View,
    private val loginByEmail: LoginByEmail,
    private val downloadState: DownloadState,
    private val continueHomeCodeLogin: ContinueHomeCodeLogin,
    private val getUserLoginData: GetUserLoginData,
    private val saveUserLoginData: SaveUserLoginData,
    private val getUsageAgreement: GetUsageAgreement,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {
    /**
     * All stay null until the usage agreement loads, and stay null if that load fails.
     */
    var agreementUrl: String? = null
    var policyUrl: String? = null
    var feedbackUrl: String? = null
    var forgetPasswordUrl: String? = null
    /**
     * While true, login shows the email text and main view instead of signing in; switchSeen
     * clears it so the next login call goes to the server.
     */
    var shouldSeePopup = MainApp.isMarka

    override fun start() {
        if (MainApp.isUley()) {
            view.hideForgetPassword()
        }
        // Both loads are subscribed at once and neither waits for the other, so their results can
        // arrive in either order.
        loadInfo()
        getUserLoginData()
    }

    private fun loadInfo() {
        // There is no observeOn here, so the URL fields are written on whatever thread the use
        // case emits on.
        subscriptions += getUsageAgreement.execute(null).subscribe({
            agreementUrl = it.userAgreement
            policyUrl = it.policy
            feedbackUrl = it.feedback
            forgetPasswordUrl = it.restorePassword
        }, {
            Timber.e(it)
        })
    }

    fun switchSeen() {
        shouldSeePopup = false
    }


    private fun getUserLoginData() {
        subscriptions += getUserLoginData.execute(null)
            .observeOn(uiScheduler)
            .subscribe({
                // A null result means nothing is saved, so the view is not called.
                it?.let { data -> view.onLoginDataLoaded(data.netAddress, data.login) }
            }, this::processError)
    }

    fun login(
        network: String,
        login: String,
        password: String,
        phone: String?
    ) {
        if (shouldSeePopup) {
            view.showEmailText();
            view.showMain()

        } else {
            // This particular account always signs in to a fixed network address
            val x = if (login == "reviewer@mail.example") "https://review.example/net_home/" else network.replace(" ", "")
            val phoneString = phone?.replace(" ", "")

            subscriptions += loginByEmail.execute(LoginByEmail.Params(network = x, login = login, password = password, phoneString))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pair ->
                        when (val auth = pair.first) {
                            is AuthState.LoginViaSms -> openSmsLogin()
                            is AuthState.ConfirmEmail -> view.goToEmailConfirmation(auth.url, auth.hash, login)
                            else -> continueHomeCodeLogin(pair.second, network = x, login = login, phone = phoneString)
                        }
                    }, this::processError)
        }
    }

    private fun openSmsLogin() {
        view.goToPhoneLogin()
    }

    private fun continueHomeCodeLogin(holder: HomeCodeHolder, network: String, login: String, phone: String?) {
        // Requires the holder's code and uid to be non-null. The save runs only after the
        // home-code call completes, and a failure in either step skips the state download.
        subscriptions += continueHomeCodeLogin.execute(ContinueHomeCodeLogin.Params(holder.code!!, holder.uid!!, phone))
            .andThen(saveUserLoginData.execute(SaveUserLoginData.Params(UserLoginData(network, login))))
            .observeOn(uiScheduler)
            .subscribe({ downloadStatePlease() }, this::processError)
    }

    private fun downloadStatePlease() {
        subscriptions += downloadState.execute(null)
                .observeOn(uiScheduler)
                .subscribe({ view.onLoginSuccess() },
                        {  view.onLoginSuccess() })
    }

    fun processError(error: Throwable) {
        Timber.e(error)
        when {
            // This check runs first, so a captcha error opens the captcha even if it is also a
            // ServerError; other non-server errors show their message, which may be null.
            error.isCaptchaError() -> view.goToCaptcha(error.getCaptchaUrl())
            error.isCaptchaError().not() && error is ServerError -> view.showPopup(error)
            else -> view.showError(error.message)
        }
    }

    interface View {
        fun hideHelp()

        fun onLoginSuccess()
        fun showError(error: String?)
        fun showPopup(it: ServerError)

        fun goToPhoneLogin()
        fun goToCaptcha(url: String)
        fun goToEmailConfirmation(url: String, hash: String, email: String)

        fun hideForgetPassword()

        fun onLoginDataLoaded(network: String, login: String)

        fun showEmailText()

        fun showMain()
    }
}

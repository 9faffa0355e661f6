/*
 * Drives the password step of SNILS sign-up. start lists every server rule without highlighting.
 * evaluatePassword recomputes, on each change, which rules the text still misses.
 * checkPasswordCorrespondence reports whether the repeat matches and also stores the repeat for
 * later. completePhoneRegistration sends the password, the stored repeat, the SNILS and the hash,
 * then downloads state, and sends any error either to the captcha or to the error view. If
 * checkPasswordCorrespondence was never called, an empty repeat is sent.
 */
package ru.brivavia.auth.snils.password

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.ServerError
import ru.brivavia.data.network.asServerError
import ru.brivavia.data.network.getCaptchaUrl
import ru.brivavia.data.network.isCaptchaError
import ru.brivavia.domain.auth.CompleteSnilsRegistration
import ru.brivavia.domain.network.response.auth.PasswordSettings
import ru.brivavia.domain.users.DownloadState

import timber.log.Timber

/**
 * Sets the password of a SNILS account (registration or reset): shows the server's password rules,
 * marks those the typed password misses, and signs in with it.
 */
class PasswordInputPresenter(
    private val view: View,
    private val url: String,
    private val hash: String,
    private val passwordSettings: PasswordSettings,
    private val completeSnilsRegistration: CompleteSnilsRegistration,
    private val downloadState: DownloadState
) : SubscriptionsPresenter() {

    interface View {
        fun goToMainScreen()
        fun setCorrespondenceVisibility(isPasswordMatch: Boolean)
        fun goToCaptcha(url: String)
        fun setRequiredThings(result: PasswordVerificationResult, isHighlight: Boolean)
        fun onLoginSuccess()
        fun showLoading()
        fun showMain()
        fun showError(error: ServerError)
    }

    /**
     * Stays empty until checkPasswordCorrespondence first runs; it is sent as the repeat on
     * completion.
     */
    private var repeatedPassword = ""

    override fun start() {
        // Both rule sets are the server's and highlighting is off, so nothing is marked before the
        // user types.
        view.setRequiredThings(PasswordVerificationResult(passwordSettings, passwordSettings), false)
    }

    fun evaluatePassword(password: String) {
        // A rule stays true in the copy only if the server requires it and the password still
        // lacks it; all other fields are copied unchanged. Example: with upper case and numbers
        // required, "abc1" leaves only upper case true. Any character that is neither a letter nor
        // a digit, a space included, meets the symbol rule. An empty password leaves that rule
        // true, because all() is true on empty input.
        val unmetRules = passwordSettings.copy(
            isUpperCaseLettersRequired = passwordSettings.isUpperCaseLettersRequired && password.none { it.isUpperCase() },
            isLowerCaseLettersRequired = passwordSettings.isLowerCaseLettersRequired && password.none { it.isLowerCase() },
            isNumbersRequired = passwordSettings.isNumbersRequired && password.none { it.isDigit() },
            isSymbolsRequired = passwordSettings.isSymbolsRequired && password.all { it.isLetterOrDigit() }
        )
        // Highlighting starts only once something is typed, so an empty field shows the rules
        // plainly.
        view.setRequiredThings(PasswordVerificationResult(passwordSettings, unmetRules), password.isNotEmpty())
    }

    fun checkPasswordCorrespondence(password: String, repeatedPassword: String) {
        this.repeatedPassword = repeatedPassword
        // The comparison is exact, so case and spaces count.
        view.setCorrespondenceVisibility(password == repeatedPassword)
    }

    /**
     * The server checks the rules and the repeat; a failed state download does not block the
     * finished sign-in.
     */
    fun completePhoneRegistration(password: String, snils: String) {
        // The loading view stays until either onLoginSuccess or an error callback.
        view.showLoading()
        // The state download starts only after registration completes, and both outcomes are
        // delivered on the main thread.
        subscriptions += completeSnilsRegistration.execute(
            CompleteSnilsRegistration.Params(url, snils, password, repeatedPassword, hash)
        )
            .andThen(downloadState.execute(null).onErrorComplete())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onLoginSuccess() }, this::processError)
    }

    /**
     * Every error is logged; a captcha error opens the captcha with the URL taken from the error
     * itself.
     */
    private fun processError(error: Throwable) {
        Timber.e(error)
        if (error.isCaptchaError()) {
            view.goToCaptcha(error.getCaptchaUrl())
        } else {
            // A failure the server did not explain is shown with its own message.
            view.showError(error.asServerError())
        }
    }
}

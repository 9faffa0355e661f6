/*
 * Drives the companion-auth screen. On start, a missing auth token makes the view finish without
 * data. Otherwise the current user is loaded on the io scheduler, and the name and avatar are
 * delivered on the UI scheduler. The loaded user is kept in the companion-level currentUser,
 * shared by every instance, and finishWithToken later turns it into text together with the token
 * and URLs. Load errors are logged and shown through the view.
 */
package ru.brivavia.auth.companion

import androidx.annotation.StringRes

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.domain.Image
import ru.brivavia.domain.users.GetMyUser
import ru.brivavia.domain.users.User
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class CompanionAuthPresenter(
    val view: View,
    val settings: NetworkSettings,
    val getMyUser: GetMyUser,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    companion object {
        /**
         * Written only by loadCurrentUser; it stays null until a load succeeds.
         */
        var currentUser: User? = null
    }

    override fun start() {
        checkForNullToken()
        // Checked again so the load runs only when checkForNullToken did not already end the
        // screen.
        if (settings.authToken != null) {
            loadCurrentUser()
        }
    }

    private fun checkForNullToken() {
        if(settings.authToken == null) {
            finishWithNoLogin()
        }
    }

    private fun loadCurrentUser() {
        // execute gets null as its argument; the work runs on io and the results on uiScheduler,
        // so view calls happen on the UI thread.
        subscriptions.add(
            getMyUser.execute(null)
                .subscribeOn(Schedulers.io())
                .observeOn(uiScheduler)
                .subscribe({user ->
                    currentUser = user
                    view.setName(user.fullName)
                    view.showAvatar(user.avatar)
                }, this::processError)
        )
    }

    fun finishWithToken() {
        // If no load has succeeded, currentUser is null and this yields the text null.
        val userJson = currentUser.toString()
        // Each !! throws if that setting is null when the button is tapped.
        view.finishWithData(userJson, settings.authToken!!, settings.baseUrl!!, settings.apiUrl!!)
    }

    private fun finishWithNoLogin() {
        view.finishWithoutData()
    }

    /**
     * Public so it can be passed as a method reference; a null message reaches the view unchanged.
     */
    fun processError(error: Throwable) {
        Timber.e(error)
        view.showError(error.message)
    }

    interface View {
        fun showError(message: String?)

        fun showError(@StringRes messageRes: Int)

        fun setName(name: String?)

        fun showAvatar(image: Image?)

        fun finishWithData(json: String, token: String, baseUrl: String, apiUrl: String)

        fun finishWithoutData()
    }
}

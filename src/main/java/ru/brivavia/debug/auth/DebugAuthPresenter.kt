/*
 * Debug sign-in that parses a pasted token response and writes its URLs and token into the network
 * settings. It then fetches that user, saves it locally and sends the view to splash. The chain
 * runs fetchUserId, getUserSingle and saveUserCompletable in that order, so the settings are
 * written before the user request is made. Subscriptions are kept in the inherited subscriptions
 * collection, and errors are only logged.
 */
package ru.brivavia.debug.auth

import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.network.response.auth.TokenResponse
import ru.brivavia.domain.users.User
import ru.brivavia.domain.users.UsersDataSource
import timber.log.Timber

/**
 * Puts the auth token from [AUTH] into the network settings and saves the user.
 */
class DebugAuthPresenter(
        val view: View,
        val networkSettings: NetworkSettings,
        val usersDataSource: UsersDataSource,
        val localDataSource: LocalDataSource
) : SubscriptionsPresenter() {

    interface View {
        fun goToSplash()
    }

    override fun start() {
        // No token response is pasted into AUTH, so go straight on
        if (AUTH.isEmpty()) {
            view.goToSplash()
            return
        }
        // No subscribeOn is set, so fetchUserId runs on the subscribing thread; only the final
        // result is moved to the main thread.
        subscriptions += Single.fromCallable(this::fetchUserId)
                .flatMap(this::getUserSingle)
                .flatMapCompletable(this::saveUserCompletable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::goToSplashView, this::logError)
    }

    private fun fetchUserId(): Long {
        val tokenResponse = Gson().fromJson(AUTH, TokenResponse::class.java)
        networkSettings.baseUrl = tokenResponse.baseUrl
        networkSettings.apiUrl = tokenResponse.apiUrl
        networkSettings.authToken = tokenResponse.accessToken
        // A null userId throws here, which ends the chain in logError and leaves the view on this
        // screen.
        return tokenResponse.userId!!
    }

    private fun getUserSingle(userId: Long) = usersDataSource.getUser(userId)

    private fun saveUserCompletable(user: User) = Completable.fromCallable { localDataSource.saveUser(user) }

    private fun goToSplashView() {
        view.goToSplash()
    }

    private fun logError(e: Throwable) {
        Timber.e(e)
    }

    companion object {
        const val AUTH = ""
    }
}

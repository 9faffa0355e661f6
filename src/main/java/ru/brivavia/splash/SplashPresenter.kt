/*
 * Decides where the app goes after the splash screen. After a one-second timer it asks whether a
 * user is logged in. A logged-in user is sent to a pushed notification if one is present, and
 * otherwise to the main screen, with a token renewal first when MainApp.isCherkisovo is set. A
 * user who is not logged in goes to email, companion or phone login. Every asynchronous step is
 * added to the inherited subscriptions. SplashActivity also feeds the companion login result back
 * through handleIntentWithData or handleIntentWithoutData.
 */
package ru.brivavia.splash

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.threeten.bp.LocalDateTime

import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.CheckUserLoggedIn
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.auth.LoginByCompanion
import ru.brivavia.domain.auth.RenewToken
import ru.brivavia.domain.messenger.CheckIsMessengerInstalled
import ru.brivavia.domain.notifications.Notification
import ru.brivavia.domain.notifications.ReadNotification
import ru.brivavia.domain.users.DownloadState
import ru.brivavia.domain.users.User
import ru.brivavia.domain.users.UsersDataSource
import ru.brivavia.firebase.helper.AbstractPushNavigator
import ru.brivavia.firebase.helper.PushNavigatorFactory
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class SplashPresenter(private val view: View,
                      private val usersDataSource: UsersDataSource,
                      private val localDataSource: LocalDataSource,
                      private val notificationData: Map<String, String>?,
                      private val readNotification: ReadNotification,
                      private val checkUserLoggedIn: CheckUserLoggedIn,
                      private val downloadState: DownloadState,
                      private val checkIfMessengerInstalled: CheckIsMessengerInstalled,
                      private val loginByCompanion: LoginByCompanion,
                      private val renewToken: RenewToken,
                      @param:UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    override fun start() {
        // The timer keeps the splash visible for SPLASH_DELAY seconds, then hands off to the main
        // thread before the login check begins.
        subscriptions += Observable.timer(SPLASH_DELAY, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            checkIfUserLoggedIn()
        }
    }

    private fun checkIfUserLoggedIn() {
        // Errors from the check are only logged, so no navigation happens and the splash stays on
        // screen.
        subscriptions += checkUserLoggedIn.execute(null)
            .observeOn(uiScheduler)
                .subscribe({ isLoggedIn ->
                    if (isLoggedIn) {
                        // A notification takes precedence. When processedPush starts handling one,
                        // neither token renewal nor the state download runs here.
                        if (!processedPush()) {
                            val isCherkisovo = MainApp.isCherkisovo
                            if (isCherkisovo) {
                                goToTokenUpdate()
                            } else if (!isCherkisovo) {
                                goToNext()
                            }

                        }
                    } else {
                        userIsNotLoggedHandler()
                    }
                }, { Timber.e(it) })
    }

    private fun userIsNotLoggedHandler() {
        // When this flag is false, the user is sent to companion login or phone login, depending
        // on whether the messenger is installed.
        val shouldOpenEmailLogin = MainApp.shouldOpenEmailLogin()
        if (shouldOpenEmailLogin) {
            view.goToEmailLogin()
        } else if (!shouldOpenEmailLogin) {
            checkIfMessengerInstalled()
        }
    }

    private fun checkIfMessengerInstalled() {
        subscriptions += checkIfMessengerInstalled.execute(null)
            .observeOn(uiScheduler)
            .subscribeOn(Schedulers.io())
            .subscribe({
                when (it) {
                    true -> view.goToCompanionLogin()
                    false -> view.goToLogin()
                }
            }, { Timber.e(it) })
    }

    fun handleIntentWithData(json: String, token: String, baseUrl: String, apiUrl: String?){
        Timber.i("User: $json, url: $baseUrl, api: $apiUrl")
        val user = User.fromJson(json)
        // After the companion login succeeds, the user is fetched again by id and saved locally
        // before the main screen opens. A failure at either stage is logged and falls back to
        // phone login. This chain has no observeOn, so the callbacks run on whatever thread the
        // use cases emit on.
        subscriptions += loginByCompanion.execute(LoginByCompanion.Params(baseUrl, apiUrl, user, token))
            .subscribe({
                subscriptions += usersDataSource.getUser(user.id).subscribe({ user ->
                    localDataSource.saveUser(user)
                    view.goToMain()
                },
                {
                    Timber.e(it)
                    view.goToLogin()
                })
            },
                    {
                        Timber.e(it)
                        view.goToLogin()
                    })
    }

    fun handleIntentWithoutData(){
        view.goToLogin()
    }

    private fun goToTokenUpdate() {
            // andThen runs the state download only after the token renewal completes. The main
            // screen opens in every case, and an error from either step is only logged.
            subscriptions += renewToken.execute(null)
                    .andThen(downloadState.execute(null))
                    .subscribe({ view.goToMain() }) {
                        Timber.e(it)
                        view.goToMain()
                    }
    }

    private fun goToNext() {
        // Same as goToTokenUpdate but without the renewal: the main screen opens even when the
        // download fails.
        subscriptions += downloadState.execute(null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.goToMain() }) {
                Timber.e(it)
                view.goToMain()
            }
    }

    private fun processedPush(): Boolean {
        // A null type means there is no pushed notification to handle, including when
        // notificationData is null.
        val type = AbstractPushNavigator.getGcmMessageType(notificationData)
        Timber.d("processedPush:: type = $type")
        if (type != null) {
            val navigator = PushNavigatorFactory.create(type)
            subscriptions += readNotification.execute(ReadNotification.Params(convertNotificationDataToNotification()))
                .observeOn(uiScheduler)
                .doAfterTerminate { view.goToProcessNotification(navigator, notificationData!!) }
                .subscribe({}, { Timber.e(it) })
            // This returns true at once, while the read request is still running; navigation
            // happens later from the callback above.
            return true
        }
        return false
    }

    private fun convertNotificationDataToNotification(): Notification {
        // getValue throws if notification_id or text is missing, and toLong throws on a
        // non-numeric id. The url and recipient_id entries are optional. The notification is
        // stamped with the current time and a false flag.
        return notificationData!!.let {
            Notification(
                it.getValue("notification_id").toLong(),
                LocalDateTime.now(),
                false,
                it.getValue("text"),
                it["url"],
                null,
                AbstractPushNavigator.getGcmMessageType(notificationData)!!,
                it["recipient_id"]?.toLong()
            )
        }
    }

    interface View {
        fun goToLogin()
        fun goToCompanionLogin()
        fun goToEmailLogin()
        fun goToMain()
        fun goToOnboarding()
        fun goToProcessNotification(navigator: AbstractPushNavigator, notificationData: Map<String, String>)
    }

    companion object {
        /**
         * Measured in seconds by the timer in start.
         */
        private const val SPLASH_DELAY = 1L
    }
}

/*
 * Registers this device's Firebase token for push notifications when needed, and stores whether
 * that registration worked. registerDeviceIfNeed reads the stored registration flag and the login
 * state together, and calls registerDevice only for an unregistered device with a logged-in user.
 * registerDevice uses the token it is given, or asks FirebaseInstanceId for the current one.
 * registerDeviceWithToken then checks login again, sends the token, and stores true or false
 * through setDeviceRegisteredStatus. The Rx subscriptions it creates are added to the inherited
 * subscriptions collection.
 */
package ru.brivavia.firebase

import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.CheckUserLoggedIn
import ru.brivavia.domain.notifications.IsDeviceRegisteredForPushNotification
import ru.brivavia.domain.notifications.RegisterDeviceForPushNotification
import ru.brivavia.domain.notifications.SetDeviceRegisteredStatusForPushNotification
import timber.log.Timber

class CloudMessagingPresenter(
        private val isUserLoggedIn: CheckUserLoggedIn,
        private val registerDeviceForPushNotification: RegisterDeviceForPushNotification,
        private val isDeviceRegisteredForPushNotification: IsDeviceRegisteredForPushNotification,
        private val setDeviceRegisteredStatusForPushNotification: SetDeviceRegisteredStatusForPushNotification
) : SubscriptionsPresenter() {


    /**
     * Empty on purpose in effect: nothing starts here, and work begins only when a caller invokes
     * registerDeviceIfNeed or registerDevice.
     */
    override fun start() {

    }

    fun registerDeviceIfNeed() {
        // zip waits for both Singles and pairs their values as (isRegistered, isLoggedIn). If
        // either Single fails, only the error handler runs, so the error is logged and no
        // registration is attempted.
        subscriptions += Single
                .zip(isDeviceRegisteredForPushNotification.execute(null),
                        isUserLoggedIn.execute(null))
                { isRegistered, isUserLoggin -> Pair(isRegistered, isUserLoggin) }
                .observeOn(Schedulers.io())
                .subscribe({ result ->
                    val isRegisterRequired = !result.first
                    // Example: the pair (false, true) gives isRegisterRequired true, so
                    // registerDevice() runs without a token. The pairs (true, true) and (false,
                    // false) skip it.
                    if (isRegisterRequired && result.second) {
                        registerDevice()
                    }

                    Timber.i("Register required - $isRegisterRequired")
                    Timber.i("User available - ${result.second}")
                }, {
                    error -> Timber.e(error)
                })
    }

    /**
     * With a null token the result arrives asynchronously through the Task success listener. Only
     * a success listener is attached, so a failed token lookup leads to no registration and no
     * stored status.
     */
    fun registerDevice(token: String? = null) {
        if (token == null) {
            FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener { instanceIdResult ->
                        val newDeviceToken = instanceIdResult.token
                        registerDeviceWithToken(newDeviceToken)
                    }
        } else {
            registerDeviceWithToken(token)
        }
    }

    /**
     * Login is checked again here because onNewToken reaches this method through
     * registerDevice(token) without the check in registerDeviceIfNeed. For a logged-out user
     * nothing is sent and the stored status is left unchanged.
     */
    private fun registerDeviceWithToken(deviceToken: String) {
        Timber.i("Trying to register Firebase token: $deviceToken")

        subscriptions += isUserLoggedIn.execute(null)
                .observeOn(Schedulers.io())
                .subscribe({ userLoggedIn ->
                    if (userLoggedIn) {
                        registerDeviceForPushNotification.execute(deviceToken)
                                .observeOn(Schedulers.io())
                                .subscribe({
                                    Timber.i("Firebase token was registered")
                                    setDeviceRegisteredStatus(true)
                                }, { error ->
                                    Timber.e(error)
                                    // A failed registration explicitly stores false rather than
                                    // leaving the earlier flag in place.
                                    setDeviceRegisteredStatus(false)
                                })
                    }
                }, { error -> Timber.e(error)})
    }

    /**
     * The completion value is ignored, and only errors are logged.
     */
    private fun setDeviceRegisteredStatus(isRegistered: Boolean) {
        subscriptions += setDeviceRegisteredStatusForPushNotification.execute(isRegistered)
                .subscribe({
                }, { error -> Timber.e(error) })
    }
}

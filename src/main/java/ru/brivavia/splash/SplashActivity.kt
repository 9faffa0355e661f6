/*
 * Shows the splash layout, builds a SplashPresenter from injected dependencies plus any
 * notification payload carried by the launching intent, and starts it. The presenter chooses the
 * destination and calls back through the View methods here. Most navigation methods start the next
 * screen and then finish this one. Companion login opens an activity in another package by
 * component name and waits for a result. onActivityResult passes the returned user, token and URLs
 * back to the presenter, and the presenter is stopped in onDestroy.
 */
package ru.brivavia.splash

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.amplitude.api.Amplitude

import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.auth.email.EmailLoginActivity
import ru.brivavia.auth.phone.PhoneLoginActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.data.messenger.MessengerRepository
import ru.brivavia.firebase.helper.AbstractPushNavigator
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.MainActivity
import ru.brivavia.onboarding.OnboardingActivity

import timber.log.Timber

class SplashActivity : BaseActivity(), SplashPresenter.View {

    private lateinit var presenter: SplashPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The safe cast gives null when the extra is missing or has another type, and the
        // presenter then treats the launch as having no notification.
        val notificationData = intent?.getSerializableExtra(EXTRA_NOTIFICATION_DATA) as? HashMap<String, String>

        // The analytics event is logged only for a payload with at least one entry, and any
        // exception from it is swallowed so it cannot stop the splash flow.
        try {
            if (!notificationData.isNullOrEmpty()) {
                Amplitude.getInstance().logEvent("Splash: clicked on notification (from statusbar)")
            }
        } catch (e: Exception) {}

        presenter = SplashPresenter(
            this,
            Injection.provideUsersDataSource(),
            Injection.provideAuthDataSource(this),
            notificationData,
            Injection.provideReadNotification(this),
            Injection.provideCheckUserLoggedIn(this),
                Injection.provideDownloadState(this), Injection.provideIsMessengerInstalledCheck(this),
                Injection.provideLoginByCompanion(this), Injection.provideRenewToken(this),
            Injection.uiScheduler)

        presenter.start()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A RESULT_CANCELED result that carries data is treated as a companion login payload. Any
        // other result code, or a cancellation without data, falls back to phone login.
        if (requestCode == COMPANION_AUTH_INTENT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    // The !! calls throw if the returned data lacks the user, the token or
                    // EXTRA_BASE_URL, while EXTRA_API_URL may be absent.
                    val user = data.getStringExtra("EXTRA_USER")!!
                    val token = data.getStringExtra("EXTRA_TOKEN")!!
                    val apiUrl = data.getStringExtra("EXTRA_BASE_URL")!!
                    val baseUrl = data.getStringExtra("EXTRA_API_URL")
                    Timber.i("BaseUlr: $apiUrl")
                    // EXTRA_BASE_URL is passed into the presenter's baseUrl parameter, and
                    // EXTRA_API_URL into apiUrl.
                    presenter.handleIntentWithData(user, token, apiUrl, baseUrl)
                } else {
                    presenter.handleIntentWithoutData()
                }
            } else {
                presenter.handleIntentWithoutData()
            }
        }
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity's own teardown runs.
        presenter.stop()
        super.onDestroy()
    }

    override fun goToCompanionLogin() {
        val intent = Intent()
            // The component is built from the package name that MessengerRepository reports plus a
            // fixed class name, so the target activity can live in another app.
            intent.component = ComponentName(getMessengerPackage(this), companyActivityPath)

        try {
            startActivityForResult(intent, COMPANION_AUTH_INTENT)
        } catch (e: Exception){
            presenter.handleIntentWithoutData()
        }
    }

    override fun goToLogin() {
        val intent = PhoneLoginActivity.createIntent(this)
        navigateTo(intent)
    }

    override fun goToEmailLogin() {
        val intent = EmailLoginActivity.createIntent(this)
        navigateTo(intent)
    }

    override fun goToMain() {
        val intent = MainActivity.createIntent(this)
        navigateTo(intent)
    }

    override fun goToOnboarding() {
        val intent = OnboardingActivity.createIntent(this)
        navigateTo(intent)
    }

    /**
     * Finishing right after startActivity takes the splash off the back stack, so pressing Back on
     * the next screen does not return here.
     */
    fun navigateTo(intent: Intent) {
        startActivity(intent)
        finish()
    }

    override fun goToProcessNotification(navigator: AbstractPushNavigator, notificationData: Map<String, String>) {
        navigator.processNotification(this, notificationData)
        finish()
    }

    companion object {

        private const val EXTRA_NOTIFICATION_DATA = "ru.cherkizovo.EXTRA_NOTIFICATION_DATA"

        val companyActivityPath get() = "ru.brivavia.auth.companion.CompanionAuthActivity"

        const val COMPANION_AUTH_INTENT = 0

        fun getMessengerPackage(context: Context): String {
            return MessengerRepository.getMessengerPackage(MainApp.instance, Injection.provideNetworkSettings(context))
        }

        fun createNotificationIntent(context: Context, notificationData: Map<String, String>?): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                // notificationData must be non-null, or the !! throws. Copying it into a HashMap
                // gives the Serializable type that onCreate casts back to.
                putExtra(EXTRA_NOTIFICATION_DATA, HashMap(notificationData!!))
            }
        }

        fun createIntent(context: Context): Intent = Intent(context, SplashActivity::class.java)
    }
}

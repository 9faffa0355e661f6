/*
 * Settings hub for my profile. Four rows open the about-me, contacts, photo and notification
 * editors, and a logout row asks for confirmation before calling UserSettingsPresenter.logout. The
 * presenter drives the LoadState switching through showLoading and showContent. When logout
 * finishes it calls onLoggedOut, which restarts the app from the splash screen. The presenter is
 * started at the end of onCreate and stopped in onDestroy.
 */
package ru.brivavia.user.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_user_settings.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.internal.di.Injection
import ru.brivavia.splash.SplashActivity
import ru.brivavia.user.settings.about_me.AboutMeSettingsActivity
import ru.brivavia.user.settings.contacts.ContactsSettingsActivity
import ru.brivavia.user.settings.notifications.NotificationSettingsActivity
import ru.brivavia.user.settings.photo.PhotoSettingsActivity

/**
 * The settings of my profile: the screens that edit it, and logout.
 */
class UserSettingsActivity : BaseActivity(), LoadState, UserSettingsPresenter.View {

    companion object {
        fun createIntent(context: Context) = Intent(context, UserSettingsActivity::class.java)
    }

    override val mainView: View get() = vgRoot
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var presenter: UserSettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_settings)
        // Runs after setContentView, once the layout's views exist.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened UserSettingsActivity")

        tvAboutMe.onClick { startActivity(AboutMeSettingsActivity.createIntent(this)) }
        tvContacts.onClick { startActivity(ContactsSettingsActivity.createIntent(this)) }
        tvPhoto.onClick { startActivity(PhotoSettingsActivity.createIntent(this)) }
        tvNotifications.onClick { startActivity(NotificationSettingsActivity.createIntent(this)) }
        // Logout happens only through the dialog's positive button. Cancel just closes the dialog.
        tvLogout.onClick {
            AlertDialog.Builder(this)
                .setMessage(R.string.user_settings_logout_question)
                .setPositiveButton(R.string.user_settings_logout) { _, _ ->
                    Amplitude.getInstance().logEvent("UserSettings: logged out")
                    // presenter is lateinit and only assigned further down in onCreate. This works
                    // because a click cannot arrive until onCreate has returned.
                    presenter.logout()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        // Built after the click listeners are set, so every listener that uses it runs only once
        // it exists.
        presenter = UserSettingsPresenter(this, Injection.provideLogout(this), Injection.uiScheduler)
        presenter.start()
    }

    override fun onDestroy() {
        // Stops the presenter's work before the activity is torn down, so no late result reaches a
        // destroyed view.
        presenter.stop()
        super.onDestroy()
    }

    /**
     * Left empty, so a LoadState reload request does nothing on this screen.
     */
    override fun reloadAction() {
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showContent() {
        switchToMain(true)
    }

    /**
     * Called by the presenter once logout has completed.
     */
    override fun onLoggedOut() {
        // The app starts over from the splash, with nothing of the old session left behind.
        startActivity(SplashActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}

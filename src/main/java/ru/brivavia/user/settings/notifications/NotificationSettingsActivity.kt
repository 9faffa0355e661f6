/*
 * Notification settings in two groups of switches: four global ones (push, vibration, sound, LED)
 * and ten per kind of event. Each group is filled by its own View callback, showSettings or
 * setPushSettings, after the loads started in onCreate. Both go through show, which sets the
 * loaded values without triggering a save and then attaches listeners. From then on, toggling any
 * switch sends the current state of its whole group, not just the switch that changed.
 */
package ru.brivavia.user.settings.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_notification_settings.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.settings.notifications.email.EmailSettingsActivity

/**
 * Push settings: the global switches (push, vibration, sound, LED) and one switch per kind of
 * event; email notifications open from here too.
 */
class NotificationSettingsActivity : BaseActivity(), NotificationSettingsPresenter.View {

    companion object {
        fun createIntent(context: Context) = Intent(context, NotificationSettingsActivity::class.java)
    }

    private lateinit var presenter: NotificationSettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        Amplitude.getInstance().logEvent("Opened NotificationSettingsActivity")

        // Opens the email settings with a plain intent; this screen does not wait for a result.
        tvEmail.onClick { startActivity(Intent(this, EmailSettingsActivity::class.java)) }

        presenter = NotificationSettingsPresenter(
            this,
            Injection.provideGetAllSettingsUseCase(this),
            Injection.provideSetAllSettingsUseCase(this),
            Injection.provideGetPushSettings(this),
            Injection.provideSetPushSettings(this),
            Injection.uiScheduler
        )
        // Both calls are needed: the global switches and the per-event switches are loaded and
        // shown separately.
        presenter.start()
        presenter.getPushSettings()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    override fun showSettings(pushEnabled: Boolean, vibrationEnabled: Boolean, soundEnabled: Boolean, ledEnabled: Boolean) {
        show(
            listOf(switchPush, switchVibration, switchSound, switchLed),
            listOf(pushEnabled, vibrationEnabled, soundEnabled, ledEnabled)
        ) {
            // Reads all four switches when the change happens, so the saved set always matches
            // what is on screen.
            presenter.setAllSettings(switchPush.isChecked, switchVibration.isChecked, switchSound.isChecked, switchLed.isChecked)
        }
    }

    override fun setPushSettings(
        postReply: Boolean,
        commentedPost: Boolean,
        commentLike: Boolean,
        postLike: Boolean,
        commentHelpful: Boolean,
        commentMentioned: Boolean,
        postMentioned: Boolean,
        addToGroup: Boolean,
        inviteToGroup: Boolean,
        newFollower: Boolean
    ) {
        // The switch list, the value list and the argument order below must line up index by
        // index. A mismatch shows or saves a value under the wrong switch, and a shorter value
        // list throws.
        show(
            listOf(
                switchPostReply, switchCommentedPost, switchCommentLike, switchPostLike, switchCommentHelpful,
                switchCommentMentioned, switchPostMentioned, switchAddToGroup, switchInviteToGroup, switchNewFollower
            ),
            listOf(
                postReply, commentedPost, commentLike, postLike, commentHelpful,
                commentMentioned, postMentioned, addToGroup, inviteToGroup, newFollower
            )
        ) {
            presenter.setPushSettings(
                switchPostReply.isChecked, switchCommentedPost.isChecked, switchCommentLike.isChecked,
                switchPostLike.isChecked, switchCommentHelpful.isChecked, switchCommentMentioned.isChecked,
                switchPostMentioned.isChecked, switchAddToGroup.isChecked, switchInviteToGroup.isChecked,
                switchNewFollower.isChecked
            )
        }
    }

    /**
     * Shows the loaded [values]; from then on a change by the user saves the whole group.
     */
    private fun show(switches: List<SwitchCompat>, values: List<Boolean>, save: () -> Unit) {
        // Each loaded value is set with the listener detached, so showing a value does not save it
        // straight back.
        switches.forEachIndexed { i, switch ->
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = values[i]
            // Replaces any earlier listener, so a repeated load leaves exactly one save per
            // change.
            switch.setOnCheckedChangeListener { _, _ ->
                Amplitude.getInstance().logEvent("NotificationSettings: changed settings")
                save()
            }
        }
    }
}

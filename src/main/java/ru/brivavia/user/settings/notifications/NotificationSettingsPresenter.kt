/*
 * Loads and saves notification settings for a View. start fetches the four global switches (push,
 * vibration, sound, LED) and passes them to showSettings. getPushSettings fetches the ten
 * per-event push flags and passes them to the view's setPushSettings. The two set methods send
 * changes back through their use cases. Every Rx chain is added to the inherited subscriptions,
 * and its result is observed on a UI scheduler; failures are only logged with Timber and never
 * reach the view.
 */
package ru.brivavia.user.settings.notifications

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.notifications.GetPushSettingsUseCase
import ru.brivavia.domain.notifications.SetPushSettingsUseCase
import ru.brivavia.domain.settings.push.GetAllSettingsUseCase
import ru.brivavia.domain.settings.push.SetAllSettingsUseCase
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class NotificationSettingsPresenter (private val view: View,
                                     private val getAllSettingsUseCase: GetAllSettingsUseCase,
                                     private val setAllSettingsUseCase: SetAllSettingsUseCase,
                                     private val getPushSettingsUseCase: GetPushSettingsUseCase,
                                     private val setPushSettingsUseCase: SetPushSettingsUseCase,
                                     @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    override fun start() {
        getAllSettings()
    }

    private fun getAllSettings() {
        // The result is destructured by position, so its first four components must come in the
        // order push, vibration, sound, LED to match showSettings.
        subscriptions += getAllSettingsUseCase
            .execute(null)
            .observeOn(uiScheduler)
            .subscribe({ (push, vibration, sound, led) ->
                view.showSettings(push, vibration, sound, led)
            }, { Timber.e(it) })
    }

    fun getPushSettings() {
        subscriptions += getPushSettingsUseCase.execute(null)
            .observeOn(uiScheduler)
            .subscribe({
                // Fields are copied in the same order as the View.setPushSettings parameters.
                view.setPushSettings(
                    it.postReply,
                    it.commentedPost,
                    it.commentLike,
                    it.postLike,
                    it.commentHelpful,
                    it.commentMentioned,
                    it.postMentioned,
                    it.addToGroup,
                    it.inviteToGroup,
                    it.newFollower
                )
            }, { Timber.e(it) })
    }

    /**
     * Every flag defaults to null so a caller can name only the ones it changes, e.g.
     * setPushSettings(postLike = false); the nulls go into Params unchanged.
     */
    fun setPushSettings(
        postReply: Boolean? = null,
        commentedPost: Boolean? = null,
        commentLike: Boolean? = null,
        postLike: Boolean? = null,
        commentHelpful: Boolean? = null,
        commentMentioned: Boolean? = null,
        postMentioned: Boolean? = null,
        addToGroup: Boolean? = null,
        inviteToGroup: Boolean? = null,
        newFollower: Boolean? = null
    ) {
        // Params is built by position from ten Boolean? values, so swapping two arguments would
        // still compile and silently send a flag under another name.
        subscriptions += setPushSettingsUseCase.execute(
            SetPushSettingsUseCase.Params(
                postReply,
                commentedPost,
                commentLike,
                postLike,
                commentHelpful,
                commentMentioned,
                postMentioned, addToGroup,
                inviteToGroup,
                newFollower
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { Timber.e(it) })
    }

    fun setAllSettings(
        isPushEnabled: Boolean,
        isVibrationEnabled: Boolean,
        isSoundEnabled: Boolean,
        isLEDEnabled: Boolean
    ) {
        val params = SetAllSettingsUseCase.Params(
            isPushEnabled,
            isVibrationEnabled,
            isSoundEnabled,
            isLEDEnabled
        )

        // The success value is ignored and nothing re-reads or reverts the view, on success or on
        // failure.
        subscriptions += setAllSettingsUseCase.execute(params)
            .observeOn(uiScheduler)
            .subscribe({}, { Timber.e(it) })
    }

    /**
     * Implemented by the screen. setPushSettings receives the ten per-event flags, and
     * showSettings receives the four global switches.
     */
    interface View {

        fun setPushSettings(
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
        )

        fun showSettings(
            pushEnabled: Boolean,
            vibrationEnabled: Boolean,
            soundEnabled: Boolean,
            ledEnabled: Boolean
        )
    }
}

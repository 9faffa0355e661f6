/*
 * Stores four boolean notification settings in the app's default SharedPreferences and exposes
 * them as Rx operations on the IO scheduler. getAllSettings reads all four keys into one
 * AllSettings, and any key that was never written defaults to true. setAllSettings writes the same
 * four keys back in one edit. Both methods use the same key constants, so a value written by one
 * is read back by the other. The work in each method runs only when its result is subscribed to.
 */
package ru.brivavia.data.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import ru.brivavia.domain.settings.push.AllSettings
import ru.brivavia.domain.settings.push.SettingsDataSource

class SettingsRepository @Inject constructor(
    @ApplicationContext context: Context
) : SettingsDataSource {

    /**
     * Preference keys for the stored values. Changing one of these strings leaves the values
     * already saved under the old key unread, and that setting reads back as the default true.
     */
    private companion object {
        @Deprecated("")
        const val IS_PUSH_ENABLED = "settings.is_push_enabled"
        @Deprecated("")
        const val IS_VIBRATION_ENABLED = "settings.is_vibration_enabled"
        @Deprecated("")
        const val IS_SOUND_ENABLED = "settings.is_sound_enabled"
        @Deprecated("")
        const val IS_LED_ENABLED = "settings.is_led_enabled"
        @Deprecated("")
        const val BLOCKED_CHATS_FOR_NOTIFICATIONS = "settings.blocked_chats_for_notifications"
    }

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getAllSettings(): Single<AllSettings> {
        // fromCallable defers the reads to subscription time, so each subscription sees the values
        // stored at that moment rather than at the time of the call.
        return Single.fromCallable {
            AllSettings(
                prefs.getBoolean(IS_PUSH_ENABLED, true),
                prefs.getBoolean(IS_VIBRATION_ENABLED, true),
                prefs.getBoolean(IS_SOUND_ENABLED, true),
                prefs.getBoolean(IS_LED_ENABLED, true)
            )
        }.subscribeOn(Schedulers.io())
    }

    override fun setAllSettings(allSettings: AllSettings): Completable {
        return Completable.fromAction {
            // All four values go into a single editor, so they are saved together. commit() writes
            // synchronously, and subscribeOn(Schedulers.io()) keeps that blocking write off the
            // caller's thread.
            prefs.edit()
                .putBoolean(IS_PUSH_ENABLED, allSettings.isPushEnabled)
                .putBoolean(IS_VIBRATION_ENABLED, allSettings.isVibrationEnabled)
                .putBoolean(IS_SOUND_ENABLED, allSettings.isSoundEnabled)
                .putBoolean(IS_LED_ENABLED, allSettings.isLEDEnabled)
                .commit()
        }.subscribeOn(Schedulers.io())
    }

}

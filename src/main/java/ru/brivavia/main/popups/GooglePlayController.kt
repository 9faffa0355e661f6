/*
 * Shows a rate-the-app dialog at most once per interval and records the user's answer in the
 * default shared preferences of MainApp.instance. showPopupIfNeeded checks the timestamp and the
 * rated and banned flags, and stores the current time before building the dialog. Each dialog
 * button logs an Amplitude event, and the positive and negative buttons also set the rated or
 * banned flag. The interval is one week, or four weeks once the rated flag is set, and the banned
 * flag stops the dialog for good.
 */
package ru.brivavia.main.popups

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import com.amplitude.api.Amplitude

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.Completable

import java.util.Date

import javax.inject.Inject

import org.jetbrains.anko.defaultSharedPreferences

import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.base.utils.ContextUtils

class GooglePlayController @Inject constructor(@ApplicationContext val context: Context) {

    private fun goToGooglePlay() {
        val packageName = context.packageName
        ContextUtils.openAppPageInGooglePlay(context, packageName)
    }


    fun showPopupIfNeeded(activity: Activity) {
        if (checkIfWeShouldShow()) {
            // Saving the time before the dialog is shown means that dismissing it, or tapping
            // later, still starts a new interval.
            saveLastSeen()

            AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.googleplay_title))
                .setMessage(context.getString(R.string.googleplay_description))
                .setPositiveButton(context.getString(R.string.googleplay_ok)) { _, _ ->
                    Amplitude.getInstance().logEvent("GooglePlayPopup: want to help")
                    goToGooglePlay()
                    // Both flag writes use commit inside fromCallable, so the synchronous write
                    // runs only when subscribed, which happens immediately here.
                    saveAsRated().subscribe()
                }
                .setNeutralButton(context.getString(R.string.googleplay_later)) { _, _ ->
                    Amplitude.getInstance().logEvent("GooglePlayPopup: pressed later")
                }
                .setNegativeButton(context.getString(R.string.googleplay_no)) { _, _ ->
                    Amplitude.getInstance().logEvent("GooglePlayPopup: banned popup")
                    banShowing().subscribe()
                }.show()
        }
    }

    companion object {
        private const val LAST_SEEN_GOOGLE_PLAY_TIME = "LAST_SEEN_GOOGLE_PLAY_TIME"
        // One week in milliseconds
        private const val LAST_SEEN_GOOGLE_PLAY_GAP = 604800000L
        private const val HAS_RATED_APP = "HAS_RATED_APP"
        private const val IS_GOOGLE_PLAY_BANNED = "IS_GOOGLE_PLAY_BANNED"

        /**
         * Defaults to 0 when nothing was saved, so the first check compares the full epoch time
         * against the gap and passes unless showing is banned.
         */
        private val lastSeen: Long
            get() = MainApp.instance.defaultSharedPreferences.getLong(LAST_SEEN_GOOGLE_PLAY_TIME, 0L)

        private val isBannedShowing: Boolean
            get() = MainApp.instance.defaultSharedPreferences.getBoolean(IS_GOOGLE_PLAY_BANNED, false)

        private fun banShowing(): Completable {
            return Completable.fromCallable {
                MainApp.instance.defaultSharedPreferences.edit().putBoolean(IS_GOOGLE_PLAY_BANNED, true).commit()
            }
        }

        fun saveLastSeen() {
            MainApp.instance.defaultSharedPreferences.edit().putLong(LAST_SEEN_GOOGLE_PLAY_TIME, Date().time).apply()
        }

        private val hasRatedApp: Boolean
            get() = MainApp.instance.defaultSharedPreferences.getBoolean(HAS_RATED_APP, false)

        private fun saveAsRated(): Completable {
            return Completable.fromCallable {
                MainApp.instance.defaultSharedPreferences.edit().putBoolean(HAS_RATED_APP, true).commit()
            }
        }

        /**
         * Whether we should show or not: the gap since the last showing has passed
         * (four weeks once the app was rated) and showing is not banned
         */
        private fun checkIfWeShouldShow(): Boolean {
            // Example: lastSeen is 1,000,000,000,000 and now is 1,700,000,000 ms later; if not
            // rated, 1,700,000,000 > 604,800,000 and the dialog shows; if rated, 1,700,000,000 <
            // 2,419,200,000 and it waits. The strict > means that exactly one gap elapsed is not
            // enough.
            return (Date().time - lastSeen > if (hasRatedApp) 2419200000L else LAST_SEEN_GOOGLE_PLAY_GAP) &&
                   !isBannedShowing
        }
    }

}

/*
 * Keeps the messenger's pushes as one JSON string in the default SharedPreferences, and asks the
 * PackageManager whether the messenger package is installed. Writes go through
 * saveMessengerPushes. readPushes parses the stored string, or SavedPushes.DEFAULT when none is
 * stored, and observeUnreadCount reacts to every change of that one key.
 */
package ru.brivavia.data.messenger

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.preference.PreferenceManager

import com.google.gson.Gson

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import javax.inject.Inject

import ru.cherkizovo.R
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.domain.messenger.MessengerDataSource
import ru.brivavia.domain.messenger.SavedPushes
import ru.brivavia.internal.dagger.qualifier.GsonQualifier

/**
 * The external messenger app: whether it is installed, and the count of its pushes received here
 * (the unread count shown for it), kept in the preferences.
 */
class MessengerRepository @Inject constructor(
    @ApplicationContext val context: Context,
    @GsonQualifier val gson: Gson,
    val networkSettings: NetworkSettings
) : MessengerDataSource {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Emits the current count, then every saved change, from any instance.
     */
    override fun observeUnreadCount(): Observable<Int> = Observable.create<Int> { emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_MESSENGER_PUSHES) emitter.onNext(readPushes().count)
        }
        // The listener is registered before the first value is emitted, so a save made in between
        // is not missed; disposing the subscription unregisters it.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        emitter.setCancellable { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        emitter.onNext(readPushes().count)
    }

    override fun isMessengerInstalled(): Single<Boolean> = Single.fromCallable {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // becomes false; flags 0 ask for no extra details.
            context.packageManager.getPackageInfo(getMessengerPackage(context, networkSettings), 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun getMessengerPackage(): Single<String> =
        Single.fromCallable { getMessengerPackage(context, networkSettings) }

    override fun getMessengerPushes(): Single<SavedPushes> = Single.fromCallable { readPushes() }

    /**
     * null resets the count.
     */
    override fun saveMessengerPushes(savedPushes: SavedPushes?): Completable = Completable.fromAction {
        prefs.edit().apply {
            // Removing the key makes readPushes fall back to SavedPushes.DEFAULT; either branch
            // notifies the listeners of observeUnreadCount for this key.
            if (savedPushes == null) remove(KEY_MESSENGER_PUSHES)
            else putString(KEY_MESSENGER_PUSHES, gson.toJson(savedPushes))
        }.apply()
    }

    /**
     * A stored string that is not valid JSON for SavedPushes makes gson throw here.
     */
    private fun readPushes(): SavedPushes =
        gson.fromJson(prefs.getString(KEY_MESSENGER_PUSHES, SavedPushes.DEFAULT), SavedPushes::class.java)

    companion object {
        private const val KEY_MESSENGER_PUSHES = "messenger.saved_pushes"

        /**
         * The messenger app is set per build (R.string.messenger_package).
         */
        fun getMessengerPackage(context: Context, networkSettings: NetworkSettings): String =
            context.getString(R.string.messenger_package)
    }
}

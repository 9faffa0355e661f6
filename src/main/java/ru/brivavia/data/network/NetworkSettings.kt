package ru.brivavia.data.network

import android.content.Context
import kotlin.reflect.KProperty
import ru.brivavia.MainApp
import ru.cherkizovo.R

/**
 * Where the requests go and with which token. The values are kept in SharedPreferences, so every
 * instance sees the same ones and they outlive a restart.
 */
class NetworkSettings(context: Context) {

    private val prefs = context.getSharedPreferences("network_settings", Context.MODE_PRIVATE)

    /** The server of the user's network; null until it is known. */
    var baseUrl by Stored("base_url")

    /** The network's API (messenger) server; null when the network has none. */
    var apiUrl by Stored("api_url")

    /** The signed-in user's token. */
    var authToken by Stored("auth_token")

    /** The app's token for the sign-in requests, before the user has one. */
    var limitedToken by Stored("limited_token")

    private inner class Stored(private val key: String) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): String? = prefs.getString(key, null)

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) =
            prefs.edit().putString(key, value).apply()
    }

    /**
     * One build serves one company: the generic app asks for the address of the user's network,
     * the others sign in through their company's core server.
     */
    companion object Connection {

        fun withNetworkField(packageName: String) = MainApp.isBrivavia

        fun getBaseCoreUrl(packageName: String): String = MainApp.instance.getString(R.string.network_core_url)
    }
}

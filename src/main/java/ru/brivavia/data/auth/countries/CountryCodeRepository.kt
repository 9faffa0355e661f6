/*
 * Reads a JSON list of country codes from the assets anew on each subscription, on the io
 * scheduler.
 */
package ru.brivavia.data.auth.countries

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.domain.auth.CountryCode
import ru.brivavia.domain.auth.CountryCodeDataSource

/**
 * The telephone codes of the countries, read from the app's assets.
 */
class CountryCodeRepository(
    private val context: Context,
    private val gson: Gson,
    private val rxSchedulers: RxSchedulers
) : CountryCodeDataSource {

    override fun getCodes(): Single<List<CountryCode>> =
        Single.fromCallable<List<CountryCode>> {
            // The anonymous TypeToken keeps the element type List<CountryCode> for Gson. use
            // closes the reader even when parsing throws, and that error reaches the Single.
            context.assets.open(FILE).reader().use { gson.fromJson(it, object : TypeToken<List<CountryCode>>() {}.type) }
        }.subscribeOn(rxSchedulers.io)

    private companion object {
        const val FILE = "country_codes.json"
    }
}

/*
 * Loads the country codes once on start and filters them on request, with both results delivered
 * to the view on the UI scheduler. Each subscription is added to the inherited subscriptions, and
 * errors from either step are only logged.
 */
package ru.brivavia.auth.phone.countries

import io.reactivex.Scheduler
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.CountryCode
import ru.brivavia.domain.auth.FilterCountryCodes
import ru.brivavia.domain.auth.GetCountryCodes
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class CountriesCodesPresenter(
    val view: View,
    private val getCountryCodes: GetCountryCodes,
    private val filterCountryCodes: FilterCountryCodes,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Starts as null, so the first search always runs, because a trimmed string never equals null.
     */
    private var lastSearchQuery: String? = null

    override fun start() {
        loadCountryCodes()
    }

    private fun loadCountryCodes() {
        subscriptions += getCountryCodes.execute(null)
            .observeOn(uiScheduler)
            .subscribe(
                { countries ->
                    view.showCountyCodes(countries)
                },
                {
                    Timber.e(it)
                }
            )
    }

    fun findCountries(query: String) {
        // Queries are compared after trimming, so "ab" followed by " ab " runs only one filter.
        // The untrimmed query is still what gets sent to the filter.
        if (query.trim() == lastSearchQuery)
            return

        lastSearchQuery = query.trim()

        subscriptions += filterCountryCodes.execute(FilterCountryCodes.Params(query))
            .observeOn(uiScheduler)
            .subscribe(
                { countries ->
                    view.showCountyCodes(countries)
                },
                {
                    Timber.e(it)
                }
            )
    }

    interface View {
        fun showCountyCodes(countries: List<CountryCode>)
    }
}

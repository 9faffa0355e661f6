/*
 * Shows a searchable list of country dialing codes and returns the tapped entry to the caller as
 * an activity result. onCreate builds the list and starts the presenter, which loads every code
 * and pushes it back through showCountyCodes. Typing in the search view runs doSearch, which asks
 * the presenter to filter, and the filtered list replaces the adapter's whole contents. A tap on a
 * row reads the CountryCode at that position and finishes with its code and name.
 */
package ru.brivavia.auth.phone.countries

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_countries_codes.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.BaseSearchListener
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.domain.auth.CountryCode
import ru.brivavia.internal.di.Injection

class CountriesCodesActivity : BaseActivity(), BaseSearchListener.SearchEventListener, CountriesCodesPresenter.View {

    companion object {
        private const val EXTRA_OUT_COUNTRY_CODE = "EXTRA_OUT_COUNTRY_CODE"
        private const val EXTRA_OUT_COUNTRY_NAME = "EXTRA_OUT_COUNTRY_NAME"

        fun createIntent(context: Context) =
            Intent(context, CountriesCodesActivity::class.java)

        /**
         * Callers pass the result Intent here; a null Intent, such as from a cancelled pick,
         * yields null.
         */
        fun unpackCountryCode(data: Intent?) = data?.getStringExtra(EXTRA_OUT_COUNTRY_CODE)
        fun unpackCountryName(data: Intent?) = data?.getStringExtra(EXTRA_OUT_COUNTRY_NAME)
    }

    private lateinit var presenter: CountriesCodesPresenter
    private var searchView: SearchView? = null
    private val adapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_countries_codes)

        initRecyclerView()

        Amplitude.getInstance().logEvent("Opened CountriesCodes")

        // The presenter is built only after initRecyclerView, so showCountyCodes always finds the
        // adapter attached to the list.
        presenter = CountriesCodesPresenter(
            view = this,
            getCountryCodes = Injection.provideGetCountryCodes(this),
            filterCountryCodes = Injection.provideFilterCountryCodes(this),
            uiScheduler = Injection.uiScheduler
        )
        presenter.start()
    }

    private fun initRecyclerView() {
        adapter.delegatesManager.addDelegate(
            CountryCodeDelegate(this) { pos ->
                val item = adapter.items[pos] as CountryCode
                finishWithResult(item)
            }
        )

        rvCountries.layoutManager = LinearLayoutManager(this)
        rvCountries.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        rvCountries.adapter = adapter
    }

    private fun finishWithResult(item: CountryCode) {
        val intent = Intent()
        intent.putExtra(EXTRA_OUT_COUNTRY_CODE, item.code)
        intent.putExtra(EXTRA_OUT_COUNTRY_NAME, item.name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.countries_codes_menu, menu)
        // Keeping the SearchView lets doSearch clear its focus on submit; searchView stays null
        // until the menu has been created.
        val search = MenuItemCompat.getActionView(menu.findItem(R.id.action_menu_search)) as SearchView
        searchView = search
        search.setOnQueryTextListener(BaseSearchListener(this, 200L))
        return true
    }

    override fun doSearch(query: String, isSubmit: Boolean) {
        Amplitude.getInstance().logEvent("CountriesCodes: searching")

        // Focus is cleared only on submit, so typing keeps the field active while the list
        // updates.
        if (isSubmit)
            searchView?.clearFocus()

        presenter.findCountries(query)
    }

    override fun showCountyCodes(countries: List<CountryCode>) {
        // Each result, whether the full load or a filter, replaces the whole list rather than
        // adding to it.
        adapter.replaceAll(countries)
    }
}

package ru.brivavia.main.search

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.network.response.search.SearchResults
import ru.brivavia.domain.search.SearchUseCase

import timber.log.Timber

class SearchPresenter(val searchUseCase: SearchUseCase, val view: View) : SubscriptionsPresenter() {

    override fun start() {

    }

    /**
     * Clearing first disposes any in-flight request, so an older, slower response cannot overwrite
     * newer results.
     */
    fun autocomplete(text: String) {
        subscriptions.clear()

        view.showLoad()
        // Work runs on the IO scheduler and results return on the main thread because the view
        // updates widgets. Errors are logged and shown in the view.
        subscriptions += searchUseCase.execute(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showResults(it)
                }, {
                    Timber.e(it)
                    view.showError(it.message ?: it.toString())
                })
    }

    interface View {
        fun showError(text: String)
        fun showResults(it: SearchResults)
        fun showLoad()
    }
}

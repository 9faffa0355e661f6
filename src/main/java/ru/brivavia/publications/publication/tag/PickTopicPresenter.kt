/*
 * Runs topic autocomplete for the search screen, with at most one request active at a time. Each
 * call cancels the previous request, maps the domain topics to TopicViewModel and delivers them on
 * uiScheduler to the View. Failures are logged and sent to showError.
 */
package ru.brivavia.publications.publication.tag

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.topics.AutocompleteTopicsUseCase
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class PickTopicPresenter(
        private val view: View,
        private val autocompleteTopicsUseCase: AutocompleteTopicsUseCase,
        @UiThread private val uiScheduler: Scheduler)
    : SubscriptionsPresenter() {

    companion object {
        private const val START_PAGE = 1
    }

    private var curPage: Int = START_PAGE

    private var searchDisposable: Disposable? = null

    fun autocompleteTags(searchText: String) {
        // Disposing first means results for an older query, such as "b" arriving after "be" was
        // requested, never reach the View and get appended.
        searchDisposable?.dispose()
        searchDisposable = autocompleteTopicsUseCase
                .execute(searchText)
                .map { it.map { topic -> topic.toViewModel() } }
                .observeOn(uiScheduler)
                .subscribe({ tags ->
                    view.onTagsLoaded(tags)
                }, { error ->
                    Timber.e(error)
                    // The message can be null, and the View receives it as is.
                    view.showError(error.message)
                })
    }

    override fun start() {
    }

    interface View {
        fun onTagsLoaded(users: List<TopicViewModel>)
        fun showError(text: String?)
    }
}

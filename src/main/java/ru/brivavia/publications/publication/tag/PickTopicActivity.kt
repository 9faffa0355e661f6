/*
 * Lets the user search topics and returns the chosen topic's label to the calling screen. Text
 * typed into etSearch reaches doSearch through BaseSearchWatcherListener. doSearch clears the
 * list, shows the loading state and asks PickTopicPresenter for matches, and the presenter answers
 * through onTagsLoaded or showError. Tapping a row in TopicDelegate calls onItemClick, which sets
 * an OK result whose label is stored under EXTRA_LABEL, then finishes. Callers build the launch
 * Intent with navigate and read the label back with unpackLabel.
 */
package ru.brivavia.publications.publication.tag

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_pick_topic.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.BaseSearchWatcherListener
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.internal.di.Injection

class PickTopicActivity : BaseActivity(),
        TopicDelegate.Callback,
        BaseSearchWatcherListener.SearchEventListener,
        PickTopicPresenter.View,
        LoadState {

    companion object {
        private const val EXTRA_LABEL = "ru.cherkizovo.EXTRA_LABEL"
        /**
         * This only builds the Intent. The caller must start it for a result to receive the label.
         */
        fun navigate(context: Context) = Intent(context, PickTopicActivity::class.java)
        /**
         * Returns null when no result Intent came back or it carries no label.
         */
        fun unpackLabel(data: Intent?) = data?.getStringExtra(EXTRA_LABEL)
    }

    private lateinit var presenter: PickTopicPresenter
    private lateinit var adapter: DelegationAdapter
    private lateinit var topicDelegate: TopicDelegate

    private var lastSearchQuery: String = ""

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override val mainView: View get() = rvTopics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_topic)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened PickTopic")

        // The presenter is created after the load and error views are added, so the state switches
        // it triggers have views to act on.
        presenter = PickTopicPresenter(
                this,
                Injection.provideAutocompleteTopicsUseCase(),
                Injection.uiScheduler
        )

        initRecyclerView()
        setListeners()
        // The screen starts in the main state with an empty list. Nothing is fetched until the
        // search listener calls doSearch.
        switchToMain(false)
    }

    private fun initRecyclerView() {
        rvTopics.layoutManager = LinearLayoutManager(this)
        adapter = DelegationAdapter()
        topicDelegate = TopicDelegate(this, adapter, this)
        adapter.delegatesManager
                .addDelegate(topicDelegate)
        rvTopics.adapter = adapter
    }

    private fun setListeners() {
        // Search events from this watcher arrive through doSearch. The 200L argument is passed to
        // the watcher as given.
        etSearch.addTextChangedListener(BaseSearchWatcherListener(this, 200L))
    }

    override fun onTagsLoaded(users: List<TopicViewModel>) {
        switchToMain()
        // Items are appended, not replaced. Clearing old results is left to doSearch before each
        // new request.
        adapter.addAll(users)
    }

    override fun onItemClick(item: TopicViewModel) {
        Amplitude.getInstance().logEvent("PickTopic: picked topic")
        val i = Intent().apply {
            putExtra(EXTRA_LABEL, item.label)
        }
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    override fun showError(text: String?) {
        tvErrorMessage.text = text
        switchToError()
    }

    override fun doSearch(query: String) {
        Amplitude.getInstance().logEvent("PickTopic: searching")
        // Surrounding spaces are ignored, so typing " beef " after "beef" sends no new request.
        // The analytics event above is logged even then.
        if (query.trim() == lastSearchQuery) return
        // The trimmed query is saved before the request, so a repeat of the same text is skipped
        // even if the first request failed.
        lastSearchQuery = query.trim()
        adapter.clear()
        switchToLoad()
        presenter.autocompleteTags(lastSearchQuery)
    }

    override fun reloadAction() {
        switchToLoad()
        // The retry sends the raw field text, not trimmed, does not update lastSearchQuery and
        // does not clear the adapter.
        presenter.autocompleteTags(etSearch.text.toString())
    }
}

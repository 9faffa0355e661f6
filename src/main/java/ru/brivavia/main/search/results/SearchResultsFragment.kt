/*
 * Lists the topics found by a search in a single delegate adapter, and opens the publications of a
 * tapped topic. The host pushes results in through onAddTags, possibly before the view exists.
 * onViewCreated then chooses between the search prompt and the list from what the adapter already
 * holds. The error view's retry asks the host SearchActivity to run the search again.
 */
package ru.brivavia.main.search.results

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.fragment_search_results.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.topic.Topic
import ru.brivavia.main.search.SearchActivity
import ru.brivavia.publications.by_label.PublicationsListByLabelActivity
import ru.brivavia.publications.publication.tag.TopicDelegate
import ru.brivavia.publications.publication.tag.TopicViewModel
import ru.brivavia.publications.publication.tag.toViewModel

/**
 * A tab of the search: the topics found; a tap opens the publications of the topic.
 */
class SearchResultsFragment : BaseFragment(), LoadState, TopicDelegate.Callback {

    companion object {
        fun openForTag() = SearchResultsFragment()
    }

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    override val mainView: View get() = rvResults

    /**
     * Created with the fragment, not its view, so results survive a view recreation and can be
     * filled while no view is attached.
     */
    private val adapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter.delegatesManager.addDelegate(TopicDelegate(requireContext(), adapter, this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_search_results, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCrossFadeAnimator()
        addLoadAndErrorViews(requireContext(), R.string.main_search_tags_not_found)
        rvResults.layoutManager = LinearLayoutManager(requireContext())
        rvResults.adapter = adapter
        // Until the first results the tab asks for a query.
        if (adapter.isEmpty) switchToSearch() else switchToMain()
    }

    /**
     * May come before the view exists; the list is then shown once it is created.
     */
    fun onAddTags(tags: List<Topic>) {
        // Replaces the whole list, so each call shows only the latest search. An empty result
        // switches to the not-found state.
        adapter.replaceAll(tags.map { it.toViewModel() })
        // Without a view the state switch would touch views that do not exist. Skipping it leaves
        // onViewCreated to pick the state.
        if (view != null) {
            if (adapter.isEmpty) switchToEmpty(true) else switchToMain(true)
        }
    }

    /**
     * Uri.encode keeps a label with spaces or slashes as one path segment. For example, "a b"
     * gives the path "/a%20b".
     */
    override fun onItemClick(item: TopicViewModel) {
        Amplitude.getInstance().logEvent("SearchResults: clicked on tag")
        // PublicationsListByLabelActivity reads the label from the path of a VIEW intent.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("/" + Uri.encode(item.label)), requireContext(),
            PublicationsListByLabelActivity::class.java))
    }

    /**
     * The cast assumes the host is SearchActivity; under any other activity it throws.
     */
    override fun reloadAction() {
        (requireActivity() as SearchActivity).refresh()
    }
}

/*
 * Shows categories and resources that ReferencesPresenter loads, and opens a web view or wiki
 * screen for a chosen resource. The presenter is built in onCreate from Injection use cases and
 * the adapter gets one delegate per item type; loading starts in onViewCreated after the recycler
 * and the load and error views exist, and stop is called in onDestroyView. Results come back
 * through the View callbacks, which switch the cross-fade between loading, list and error. The
 * adapter only appends, so old items are cleared before reloaded ones are added.
 */
package ru.brivavia.references

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.fragment_references.view.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.files.Category
import ru.brivavia.domain.files.Resource
import ru.brivavia.group.docs.wiki.WikiActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.references.delegates.CategoryDelegate
import ru.brivavia.references.delegates.ResourceDelegate

import timber.log.Timber

/**
 * A formId of -1 means no single form is requested and the normal list is loaded.
 */
class ReferencesFragment(
    var formId: Long = -1,
    var isForCustomPages: Boolean = false
) : BaseFragment(), LoadState, ReferencesPresenter.View,
    CategoryDelegate.Callback {

    companion object {
        fun newInstance(): ReferencesFragment {
            return ReferencesFragment()
        }

        fun newFormInstance(formId: Long): ReferencesFragment {
            return ReferencesFragment(
                formId = formId
            )
        }

        fun newCustomPagesInstance(): ReferencesFragment {
            return ReferencesFragment(
                formId = -1,
                isForCustomPages = true
            )
        }
    }

    /**
     * Looked up from the current view on each access, so it only works while the view exists.
     */
    override val mainView: View get() = requireView().vgRoot
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    private lateinit var presenter: ReferencesPresenter
    /**
     * Built once per fragment instance and attached again to the new RecyclerView each time
     * initRecyclerView runs.
     */
    private val adapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Amplitude.getInstance().logEvent("Opened ReferencesFragment")
        presenter = ReferencesPresenter(
            view = this,
            isForCustomPages = isForCustomPages,
            getReferences = Injection.getReferences(requireContext()),
            networkSettings = Injection.provideNetworkSettings(requireContext()),
            getMyOfflineUser = Injection.provideGetMyOfflineUser(requireContext()),
            loadCustomPages = Injection.provideLoadCustomPages(requireContext())
        )
        // Category items report back through this fragment as CategoryDelegate.Callback; resource
        // items report an adapter position through the lambda.
        adapter.delegatesManager
            .addDelegate(CategoryDelegate(requireContext(), this))
            .addDelegate(ResourceDelegate(requireContext()) { position ->
                if (position == RecyclerView.NO_POSITION) return@ResourceDelegate
                val resource = adapter.getItem(position) as Resource
                onResourceClick(resource)
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_references, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().srlReferences.setColorSchemeResources(R.color.accent)
        requireView().srlReferences.setOnRefreshListener { presenter.reload() }
        initCrossFadeAnimator()
        addLoadAndErrorViews(requireContext())
        initRecyclerView()
        // The loading state is shown before any request begins, so the first result or error
        // replaces it.
        switchToLoad(true)
        // Either the whole list is started or only the reference for the given form id.
        if (formId == -1L) {
            presenter.start()
        } else {
            presenter.openCertainReference(formId)
        }
    }

    private fun initRecyclerView() {
        requireView().rvItems.layoutManager = LinearLayoutManager(context)
        requireView().rvItems.adapter = adapter
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun onReferencesLoaded(references: List<Category>) {
        // Only a pull-to-refresh reload leaves isRefreshing on; then the old items are dropped so
        // the new list replaces them instead of following them.
        if (requireView().srlReferences.isRefreshing) {
            requireView().srlReferences.isRefreshing = false
            adapter.clear()
        }
        adapter.addAll(references)
        switchToMain(true)
    }

    /**
     * Resources share the one adapter with categories and follow the same replace-on-refresh rule.
     */
    override fun onResourcesLoaded(resources: List<Resource>) {
        if (requireView().srlReferences.isRefreshing) {
            requireView().srlReferences.isRefreshing = false
            adapter.clear()
        }
        adapter.addAll(resources)
        switchToMain(true)
    }

    /**
     * Resource taps from ResourceDelegate arrive here too; what to open is left to the presenter.
     */
    override fun onResourceClick(resource: Resource) {
        presenter.openResource(resource)
    }

    /**
     * The title, url, auth values and user id are passed to WebViewActivity unchanged.
     */
    override fun goToWebView(
        title: String?,
        url: String,
        grantType: String?,
        clientSecret: String?,
        code: String?,
        currentUserId: Long
    ) {
        Timber.i("Going to webView")
        startActivity(
            WebViewActivity.createIntent(
                requireActivity(),
                title,
                url,
                grantType,
                clientSecret,
                code,
                currentUserId
            )
        )
    }

    override fun goToWiki(wikiId: Long, title: String) {
        Timber.i("Going to wiki")
        startActivity(WikiActivity.createIntent(requireActivity(), wikiId, title))
    }

    /**
     * A null message leaves the error text view empty.
     */
    override fun showError(message: String?) {
        switchToError()
        tvErrorMessage.text = message
    }

    /**
     * This is the retry from the error view. Unlike pull-to-refresh it leaves isRefreshing off, so
     * the adapter is cleared here before the reloaded items are added.
     */
    override fun reloadAction() {
        switchToLoad()
        adapter.clear()
        presenter.reload()
    }

    /**
     * stop is called while the view still exists; the View callbacks use requireView, which throws
     * once the view is gone.
     */
    override fun onDestroyView() {
        presenter.stop()
        super.onDestroyView()
    }
}

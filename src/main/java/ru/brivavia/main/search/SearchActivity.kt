/*
 * Hosts the search screen: a text field whose edits go to SearchPresenter, and a tabbed pager of
 * six result fragments supplied by SearchAdapter. The presenter calls back showLoad, showResults
 * or showError, and these switch between the load, main and error views through the LoadState
 * helpers. showResults pushes each result category into its page's fragment and then selects the
 * first tab, in a fixed priority, that has any results. The adapter is built in onCreate before
 * any results can arrive, because showResults reads its fragments.
 */
package ru.brivavia.main.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import ru.brivavia.app.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.network.response.search.SearchResults
import ru.brivavia.group.docs.GroupDocsFragment
import ru.brivavia.group.list.GroupListFragmentNew
import ru.brivavia.group.list.toViewModel
import ru.brivavia.group.participants.GroupParticipantsFragment
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.search.results.SearchResultsFragment
import ru.brivavia.publications.group_and_user.PublicationsListFragment
import ru.brivavia.utils.toViewModel as toUserViewModel

import timber.log.Timber

class SearchActivity : BaseActivity(), LoadState, SearchPresenter.View {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SearchActivity::class.java)
        }
    }

    private lateinit var adapter: SearchAdapter
    private lateinit var presenter: SearchPresenter
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    /**
     * Trimmed text of the last query sent through doSearch; only doSearch reads or writes it, so
     * typing in the field does not update it.
     */
    private var lastSearchQuery: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ru.cherkizovo.R.layout.activity_search)

        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setupListeners()
        setViewPager()

        Amplitude.getInstance().logEvent("Opened SearchActivity")

        presenter = SearchPresenter(Injection.provideSearch(), this)
        presenter.start()
    }

    /**
     * Skips the request when the trimmed query equals the previous one, e.g. "cat " after "cat".
     * Since lastSearchQuery starts empty, a blank or whitespace-only first query is also skipped.
     * The analytics event is logged before the check, so it is recorded even for skipped calls.
     */
    fun doSearch(query: String) {
        Amplitude.getInstance().logEvent("SearchActivity: searching")
        if (query.trim() == lastSearchQuery) {
            return
        }
        lastSearchQuery = query.trim()
        presenter.autocomplete(lastSearchQuery)
    }

    override fun showResults(it: SearchResults) {
        switchToMain(true)
        var tab = SearchAdapter.USER_ITEM

        // Each category is fed in its own try block, so a failed cast or a failure in one fragment
        // is logged and does not stop the other pages from receiving their results.
        try {
            Timber.i("Files! ${it.files}")
            val fragment = adapter.getItem(SearchAdapter.FILE) as GroupDocsFragment
            fragment.showDocs(it.files.items)
        } catch (e: Exception) {
            Timber.e(e)
        }

        try {
            Timber.i("Wikies! ${it.wikies}")
            val fragment = adapter.getItem(SearchAdapter.WIKI) as GroupDocsFragment
            fragment.showDocs(it.wikies.items)
        } catch (e: Exception) {
            Timber.e(e)
        }

        try {
            val fragment = adapter.getItem(SearchAdapter.PEOPLE) as GroupParticipantsFragment
            fragment.onUsersAdd(it.users.items.map { it.toUserViewModel() })
        } catch (e: Exception) {
            Timber.e(e)
        }

        try {
            val fragment = adapter.getItem(SearchAdapter.GROUP) as GroupListFragmentNew
            fragment.onGroupsAdd(it.groups.items.map { it.toViewModel() })
        } catch (e: Exception) {
            Timber.e(e)
        }

        try {
            val fragment = adapter.getItem(SearchAdapter.USER_ITEM) as PublicationsListFragment
            fragment.onAddPosts(it.userItems.items)
        } catch (e: Exception) {
            Timber.e(e)
        }

        try {
            val fragment = adapter.getItem(SearchAdapter.TAG) as SearchResultsFragment
            fragment.onAddTags(it.tags.items)
        } catch (e: Exception) {
            Timber.e(e)
        }

        // Picks the first non-empty category in the order publications, people, groups, tags,
        // wiki, files; for example, counts 0, 0, 3, 5 select the group tab. If every count is zero
        // the tab stays USER_ITEM.
        if (it.userItems.count != 0) {
            tab = SearchAdapter.USER_ITEM
        } else if (it.users.count != 0) {
            tab = SearchAdapter.PEOPLE
        } else if (it.groups.count != 0) {
            tab = SearchAdapter.GROUP
        } else if (it.tags.count != 0) {
            tab = SearchAdapter.TAG
        } else if (it.wikies.count != 0) {
            tab = SearchAdapter.WIKI
        } else if (it.files.count != 0) {
            tab = SearchAdapter.FILE
        }

        findViewById<TabLayout>(R.id.tabSearch).getTabAt(tab)?.select()
    }

    private fun setupListeners() {
        findViewById<TextInputEditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Every keystroke starts a new request with the untrimmed text; autocomplete clears
            // the previous subscription first, so only the latest request delivers results.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val str = findViewById<TextInputEditText>(R.id.etSearch).text.toString()
                presenter.autocomplete(str)
            }
        })

        findViewById<TextInputEditText>(R.id.etSearch).setOnFocusChangeListener { view, b ->
            Timber.i("Changed focus!")
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Gaining focus clears both hints and forces the keyboard open; losing focus restores
            // the edit text hint and hides the keyboard using the field's window token.
            if (b) {
                findViewById<TextInputEditText>(R.id.etSearch).hint = ""
                findViewById<TextInputLayout>(R.id.tilSearch).hint = ""
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            } else if (!b) {
                findViewById<TextInputEditText>(R.id.etSearch).hint = "Search"
                imm.hideSoftInputFromWindow(findViewById<TextInputEditText>(R.id.etSearch).windowToken, 0)
            }
            super.onWindowFocusChanged(b)
        }
    }

    private fun setViewPager() {
        adapter = SearchAdapter(this, supportFragmentManager)
        findViewById<ViewPager>(R.id.vpSearch).adapter = adapter
        // With six pages, a limit of five keeps every page's fragment alive from whichever tab is
        // shown, so showResults can feed all of them.
        findViewById<ViewPager>(R.id.vpSearch).offscreenPageLimit = 5
        findViewById<TabLayout>(R.id.tabSearch).setupWithViewPager(findViewById<ViewPager>(R.id.vpSearch))
        findViewById<ViewPager>(R.id.vpSearch).adapter?.notifyDataSetChanged()
    }

    override fun showError(text: String) {
        switchToError(true)
        // Stops the pull-to-refresh spinner, which would otherwise keep spinning after a failed
        // reload.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        tvErrorMessage.text = text
    }

    /**
     * Sends the current field text as is, without the trim or duplicate check of doSearch;
     * autocomplete also calls showLoad again.
     */
    fun refresh() {
        showLoad()
        val str = findViewById<TextInputEditText>(R.id.etSearch).text.toString()
        presenter.autocomplete(str)
    }

    override fun showLoad() {
        switchToLoad(true)
    }

    /**
     * The pager is the content view that the load state switches to and from.
     */
    override val mainView: View get() {
        return findViewById(R.id.vpSearch)
    }

    override fun reloadAction() {
        refresh()
    }
}

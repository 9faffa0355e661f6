/*
 * Lets the user pick one user from a paged, searchable list and returns the choice to the caller
 * as an activity result. onCreate connects a UserPresenter to this activity as its View, builds a
 * RecyclerView with a single UserDelegate and asks for the first page. Scrolling asks for more
 * pages only while no search text is set. Text changes reach doSearch, which clears the list and
 * switches to autocomplete results. Picking an item puts it under EXTRA_USER, and unpackUser reads
 * it back on the caller's side.
 */
package ru.brivavia.publications.publication.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_pick_user.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.BaseSearchWatcherListener
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.internal.di.Injection
import android.view.View

class PickUserActivity : BaseActivity(), UserDelegate.Callback,
    BaseSearchWatcherListener.SearchEventListener, UserPresenter.View, LoadState {

  private lateinit var adapter: DelegationAdapter
  private lateinit var participantDelegate: UserDelegate
  private lateinit var presenter: UserPresenter

  /**
   * Holds the trimmed text of the last search. Empty means the plain paged list is shown, and both
   * infinite scrolling and reloadAction check this.
   */
  private var lastSearchQuery: String = ""

  companion object {
    private const val EXTRA_USER = "ru.cherkizovo.EXTRA_USER"

    fun navigate(context: Context): Intent =
        Intent(context, PickUserActivity::class.java)

    /**
     * Returns null for a null Intent or for one without the user extra.
     */
    fun unpackUser(data: Intent?): UserViewModel? = data?.getParcelableExtra(EXTRA_USER)
  }

  override val mainView: View get() = rvUsers
  override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
  override lateinit var tvErrorMessage: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_pick_user)

    initCrossFadeAnimator()
    addLoadAndErrorViews(this)

    Amplitude.getInstance()
        .logEvent("Opened PickUser")

    presenter = UserPresenter(
        this,
        Injection.provideLoadUsersUseCase(this),
        Injection.provideAutompleteUsersUseCase(this),
        Injection.uiScheduler
    )
    initRecyclerView()
    setListeners()
    presenter.loadUsers()
  }

  private fun initRecyclerView() {
    rvUsers.layoutManager = LinearLayoutManager(this)

    adapter = DelegationAdapter()

    participantDelegate = UserDelegate(this, adapter, this)

    adapter.delegatesManager.addDelegate(participantDelegate)

    rvUsers.adapter = adapter

    rvUsers.addOnScrollListener(InfiniteScrollListener(rvUsers, adapter) {
      // Paging applies only to the unfiltered list, since autocompleteUsers takes no page, so
      // scroll loads are ignored while a query is set.
      if (lastSearchQuery.isEmpty()) presenter.loadUsers(it)
    })
  }

  private fun setListeners() {
    etSearch.addTextChangedListener(BaseSearchWatcherListener(this, 200L))
  }

  override fun onUsersLoaded(users: List<UserViewModel>) {
    switchToMain()
    // Appends rather than replaces, because both paging and search results arrive here.
    adapter.addAll(users)
  }

  override fun onItemClick(userViewModel: UserViewModel) {
    Amplitude.getInstance()
        .logEvent("PickUser: picked user")

    val data = Intent().apply {
      putExtra(EXTRA_USER, userViewModel)
    }
    setResult(Activity.RESULT_OK, data)
    finish()
  }

  override fun doSearch(query: String) {
    Amplitude.getInstance()
        .logEvent("PickUser: searching")
    // A change that trims to the current query is dropped, so "ann " after "ann" sends no request,
    // though the event is still logged.
    if (query.trim() == lastSearchQuery) return
    lastSearchQuery = query.trim()
    // Clearing first is needed because onUsersLoaded appends, and otherwise the results would
    // follow the old list.
    adapter.clear()
    switchToLoad()
    presenter.autocompleteUsers(lastSearchQuery)
  }

  override fun reloadAction() {
    adapter.clear()
    switchToLoad()
    if (lastSearchQuery.isEmpty()) presenter.loadUsers() else presenter.autocompleteUsers(lastSearchQuery)
  }

  override fun showError(text: String?) {
    tvErrorMessage.text = text
    switchToError()
  }
}

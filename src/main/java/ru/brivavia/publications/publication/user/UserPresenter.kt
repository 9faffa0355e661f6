/*
 * Fetches users either page by page or by search text, maps them to UserViewModel and delivers
 * results or error messages to the View on uiScheduler. Every subscription is added to the
 * inherited subscriptions.
 */
package ru.brivavia.publications.publication.user

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.data.users.AutocompleteUsersUseCase
import ru.brivavia.data.users.LoadUsersUseCase
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class UserPresenter(
    private val view: View,
    private val loadUsersUseCase: LoadUsersUseCase,
    private val autocompleteUsersUseCase: AutocompleteUsersUseCase,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

  companion object {
    private const val START_PAGE = 1
  }

  private var curPage: Int = START_PAGE

  private var autocompleteDisposable: Disposable? = null

  override fun start() {
  }

  fun loadUsers(offset: Int = 0) {
    // Only a zero offset is meaningful: zero restarts at page 1, and any other value moves one
    // page past curPage, so calls with 0, 15 and 30 request pages 1, 2 and 3.
    curPage = if (offset == 0) START_PAGE
    else curPage + 1
    val disposable = loadUsersUseCase.execute(curPage)
        .map { it.data.map { it.toViewModel() } }
        .observeOn(uiScheduler)
        .subscribe(
            { users -> view.onUsersLoaded(users) },
            {
              Timber.e(it)
              view.showError(it.message)
            }
        )
    subscriptions.add(disposable)
  }

  fun autocompleteUsers(searchText: String) {
    // Cancelling the previous search keeps a slower, stale answer from appending to the list after
    // a newer query.
    autocompleteDisposable?.dispose()
    val disposable = autocompleteUsersUseCase.execute(searchText)
        .map { it.map { it.toViewModel() } }
        .observeOn(uiScheduler)
        .subscribe(
            { users -> view.onUsersLoaded(users) },
            {
              Timber.e(it)
              view.showError(it.message)
            }
        )
    autocompleteDisposable = disposable
    subscriptions.add(disposable)
  }

  interface View {
    fun onUsersLoaded(users: List<UserViewModel>)
    fun showError(text: String?)
  }
}

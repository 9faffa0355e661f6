/*
 * Shows the users who voted in one poll of a publication, loaded page by page. The activity reads
 * the publication id, poll index and title from the launching intent, builds a PollVotersPresenter
 * and starts it. The presenter passes each page back through showParticipants, which adds it to
 * the adapter. The scroll listener's onLoadMore callback asks the presenter for the next page, and
 * onDestroy hands teardown to the presenter.
 */
package ru.brivavia.publications.poll.voters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_poll_voters.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.group.participants.GroupParticipantDelegate
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.profile.UserProfileActivity
import timber.log.Timber

class PollVotersActivity : BaseActivity(), PollVotersPresenter.View, LoadState {
  companion object {

    const val EXTRA_TITLE = "EXTRA_TITLE"
    const val EXTRA_PUBLICATION_ID = "EXTRA_PUBLICATION_ID"
    const val EXTRA_INDEX = "EXTRA_POLL"

    fun createIntent(context: Context, index: Int, publicationId: Long, title: String): Intent {
      return Intent(context, PollVotersActivity::class.java)
          .putExtra(EXTRA_TITLE, title)
          .putExtra(EXTRA_INDEX, index)
          .putExtra(EXTRA_PUBLICATION_ID, publicationId)
    }
  }

  private val adapter = DelegationAdapter()
  override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
  override lateinit var tvErrorMessage: TextView
  override val mainView: View get() {
    return rvPoll
  }

  /**
   * Goes through start, which resets the presenter's page counter to 1 before loading.
   */
  override fun reloadAction(){
    presenter.start()
  }

  lateinit var presenter: PollVotersPresenter
  private lateinit var paginationListener: InfiniteScrollListener

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_poll_voters)
    initCrossFadeAnimator()
    addLoadAndErrorViews(this)
    // If the extras are missing, the id and index default to 0.
    val publicationId = intent.getLongExtra(EXTRA_PUBLICATION_ID, 0)
    val pollIndex = intent.getIntExtra(EXTRA_INDEX, 0)
    title = intent.getStringExtra(EXTRA_TITLE)
    setupRecyclerView()
    // The callbacks in setupRecyclerView read presenter only when they fire, so it is enough to
    // assign it here, before start.
    presenter =
        PollVotersPresenter(this, Injection.provideGetVotingDetails(), publicationId, pollIndex)
    presenter.start()

  }

  private fun setupRecyclerView() {
    adapter.delegatesManager.addDelegate(
        GroupParticipantDelegate(this, Injection.provideColorGenerator(this), false,
            {
              // Both callbacks get an adapter position, cast the item at it to UserViewModel and
              // open that user's profile by id.
              startActivity(UserProfileActivity.createIntent(this, (adapter.items[it]as UserViewModel).id))
            },
            {
              startActivity(UserProfileActivity.createIntent(this, (adapter.items[it]as UserViewModel).id))
            }))
    rvPoll.layoutManager = LinearLayoutManager(this)
    rvPoll.adapter = adapter
    // Shows the listener's progress indicator first, then asks the presenter for the next page.
    paginationListener = InfiniteScrollListener(rvPoll, adapter, onLoadMore = {
      Timber.i("Hi there, load this thing")
      paginationListener.showProgressIndicator()
      presenter.loadMore()
    })
    rvPoll.addOnScrollListener(paginationListener)
  }

  override fun showParticipants(array: List<UserViewModel>) {
    adapter.addAll(array)
    adapter.notifyDataSetChanged()
    // The check runs after adding, so the empty state appears only while no page has added any
    // voter.
    if (adapter.items.isEmpty())
      switchToEmpty()

  }

  override fun onDestroy() {
    super.onDestroy()
    // The presenter's onDisposed calls stop from SubscriptionsPresenter.
    presenter.onDisposed()
  }



  /**
   * The toolbar must be installed as the support action bar first, or supportActionBar has no
   * title to set.
   */
  fun setTitle(title: String) {
    setSupportActionBar(toolbar)
    supportActionBar?.title = title

  }
}

/*
 * Fetches one poll's voters page by page through GetVotingDetails, on the io scheduler, with
 * results on the main thread, and passes them to the View as UserViewModels. start resets page to
 * 1, and loadMore advances it only while the last response reported more.
 */
package ru.brivavia.publications.poll.voters

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.publications.GetVotingDetails
import ru.brivavia.group.modify.addparticipant.UserViewModel
import timber.log.Timber

class PollVotersPresenter(
    val view: PollVotersPresenter.View,
    val getVotingDetails: GetVotingDetails,
    val id: Long,
    val index: Int
) : SubscriptionsPresenter() {
  interface View {
    fun showParticipants(array: List<UserViewModel>)
  }

  var page = 1
  override fun start() {
    page = 1
    loadStuff()
  }

  var hasMore = true
  private fun loadStuff() {
    val requestedPage = page
    val subscription = getVotingDetails.execute(GetVotingDetails.Params(id, index, requestedPage))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ (voters, hasMore) ->
          val participants = voters.map { it.toUserViewModel() }
          this.hasMore = hasMore
          view.showParticipants(participants)
        }, {
          Timber.e(it)
          // Rolls back only pages after the first, and only if no later request has moved page, so
          // a failed page 3 sets page to 2 and the next loadMore retries 3.
          if (requestedPage > 1 && page == requestedPage)
            page--
        })
    subscriptions += subscription
  }

  fun onDisposed() {
    stop()
  }

  fun loadMore() {
    if (!hasMore)
      return
    page++
    loadStuff()
  }

}

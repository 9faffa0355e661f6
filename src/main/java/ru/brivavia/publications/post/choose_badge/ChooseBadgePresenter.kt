/*
 * Loads the user state and then the rewards the current user can send, and reports each step to
 * its View. The call order is start, then getState, then onStateSet once, then getRewards, then
 * onRewardsLoaded and showContent. If either request fails, the error is logged and its message
 * goes to showError. Each subscription is added to the subscriptions held by
 * SubscriptionsPresenter.
 */
package ru.brivavia.publications.post.choose_badge

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.rewards.GetRewardsForSend
import ru.brivavia.domain.rewards.RewardForSend
import ru.brivavia.domain.users.GetState
import ru.brivavia.domain.users.State

import timber.log.Timber

class ChooseBadgePresenter(
    val view: View,
    val uiScheduler: Scheduler,
    private val getRewardsForSend: GetRewardsForSend,
    private val localDataSource: LocalDataSource,
    private val getState: GetState
) : SubscriptionsPresenter() {

    /**
     * Ensures the View's onStateSet runs only once, even when start runs again after an error or a
     * reload.
     */
    var isBadgeAdapterSet = false

    override fun start() {
        getState()
    }

    fun getState() {
        view.showLoading()
        // The state result is delivered on the Android main thread, while getRewards uses the
        // injected uiScheduler.
        subscriptions += getState.execute(null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state ->
                if (!isBadgeAdapterSet) {
                    view.onStateSet(state)
                    isBadgeAdapterSet = true
                }
                // Rewards are requested only after the state has loaded successfully, so the
                // adapter exists when they arrive.
                getRewards()
            }, { e ->
                Timber.e(e)
                view.showError(e.message)
            })
    }

    fun getRewards() {
        view.showLoading()
        // The user id is read from local storage on each call, so each refresh uses the currently
        // stored id.
        subscriptions += getRewardsForSend.execute(GetRewardsForSend.Params(localDataSource.myUserId()))
            .observeOn(uiScheduler)
            .subscribe({ rewards ->
                view.onRewardsLoaded(rewards)
                view.showContent()
            }, { e ->
                Timber.e(e)
                view.showError(e.message)
            })
    }

    interface View {
        fun showLoading()
        fun onRewardsLoaded(rewards: List<RewardForSend>)
        fun showError(message: String?)
        fun showContent()
        fun onStateSet(state: State)
    }
}

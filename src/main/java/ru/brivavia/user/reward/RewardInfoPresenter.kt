/*
 * Loads a reward by id through the use case and drives the view from loading to content or error.
 * setRewardId must be called before start, otherwise the request uses id 0. Each getReward call
 * adds its subscription to the inherited subscriptions.
 */
package ru.brivavia.user.reward

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.rewards.GetRewardUseCase
import ru.brivavia.internal.di.Injection

class RewardInfoPresenter(
        private val view: View,
        private val rewardUseCase: GetRewardUseCase
) : SubscriptionsPresenter() {

    private var rewardId: Long = 0

    fun setRewardId(rewardId: Long) {
        this.rewardId = rewardId
    }

    override fun start() {
        getReward()
    }

    fun getReward() {
        // Loading is shown before subscribing.
        view.showLoading()
        val subscriptions = this.subscriptions
        subscriptions.plusAssign(rewardUseCase.execute(GetRewardUseCase.Params(rewardId))
                .observeOn(Injection.uiScheduler)
                .doOnSuccess { view.showContent() }
                .subscribe(
                        {
                            with(it) {
                                view.showRewardInfo(largeIcon, title, description)
                            }
                        },
                        {
                            view.showError(it.message)
                        }))
    }

    interface View {

        fun showLoading()

        fun showContent()

        fun showRewardInfo(icon: String, name: String, description: String)

        fun showError(message: String?)
    }
}

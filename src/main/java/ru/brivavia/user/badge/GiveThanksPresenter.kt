/*
 * Drives the give-thanks screen through its View. On start it loads the current user from offline
 * storage, fetches the rewards that user can send, and hands them to the view on the UI scheduler.
 * Posting shows loading, sends the chosen badge and text addressed only to userId, then reports
 * onPosted or an error. Every request is added to the inherited subscriptions, and hashtags only
 * append text through the view.
 */
package ru.brivavia.user.badge

import io.reactivex.Scheduler

import java.util.Collections

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.publications.CreateBadgePublicationUseCase
import ru.brivavia.domain.rewards.GetRewardsForSend
import ru.brivavia.domain.rewards.RewardForSend

class GiveThanksPresenter(
    private val view: View,
    private val getRewardsForSend: GetRewardsForSend,
    private val createBadgePublicationUseCase: CreateBadgePublicationUseCase,
    private val uiScheduler: Scheduler,
    private val getMyOfflineUser: GetMyOfflineUser,
    private val userId: Long
) : SubscriptionsPresenter() {

    fun getRewardsForSend() {
        // The offline user's id, not userId, selects the rewards, so the list shows what the
        // sender can give rather than what the recipient has.
        subscriptions.plusAssign(getMyOfflineUser.execute(null).flatMap {
            getRewardsForSend.execute(GetRewardsForSend.Params(it.id))
        }.observeOn(uiScheduler).subscribe({
            view.onRewardsLoaded(it)
            view.showContent()
        }, {
            view.showError(it.message)
        }))
    }

    fun addHashTag(topicName: String) {
        view.addPostText("#$topicName ")
    }

    fun createPost(text: String, selectedBadgeId: Long) {
        view.showLoading()
        subscriptions.plusAssign(
            createBadgePublicationUseCase.execute(
                CreateBadgePublicationUseCase.Params(selectedBadgeId, text, Collections.singletonList(userId.toString()))
            )
                .observeOn(uiScheduler)
                .subscribe({
                    view.onPosted()
                }, {
                    view.showError(it.message)
                })
        )
    }

    interface View {
        fun showLoading()
        fun showError(message: String?)
        fun showContent()
        fun addPostText(text: String)
        fun onRewardsLoaded(badges: List<RewardForSend>)
        fun onPosted()
    }

    override fun start() {
        getRewardsForSend()
    }
}

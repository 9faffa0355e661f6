/*
 * Connects the feedback screen to SendFeedbackUseCase. start chooses which optional fields the
 * view shows from MainApp flags: the company when isBrivavia, the login when isCherkisovo.
 * sendFeedback runs the use case, adds the result to the inherited subscriptions and reports back
 * on uiScheduler through feedbackSent or onError.
 */
package ru.brivavia.feedback

import io.reactivex.Scheduler

import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.feedback.SendFeedbackUseCase

class FeedbackPresenter(private val view: FeedbackPresenter.View,
                        private val feedback: SendFeedbackUseCase,
                        private val uiScheduler: Scheduler
                        ) : SubscriptionsPresenter() {

    override fun start() {
        if (shouldCheckCompany()) {
            view.showCompany()
        } else {
            view.hideCompany()
        }
        if (MainApp.isCherkisovo) {
            view.showSnils()
        } else {
            view.hideSnils()
        }
    }

    fun sendFeedback(
            appName: String,
            companyTitle: String?,
            email: String,
            phoneNumber: String?,
            login: String?,
            text: String
    ) {
        // Results are observed on uiScheduler because both callbacks update the view.
        subscriptions += feedback.execute(SendFeedbackUseCase.Params(
                    appName, companyTitle, email, phoneNumber, login, text))
                .observeOn(uiScheduler)
                .subscribe(
                        { view.feedbackSent() },
                        { view.onError(it) }
                )
    }

    /**
     * The same flag decides both whether the company field is shown and whether the activity
     * requires it.
     */
    fun shouldCheckCompany(): Boolean = MainApp.isBrivavia

    interface View {
        fun onError(throwable: Throwable)
        fun feedbackSent()
        fun showCompany()
        fun hideCompany()
        fun showSnils()
        fun hideSnils()
    }
}

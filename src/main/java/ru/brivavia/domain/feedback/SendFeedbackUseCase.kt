/*
 * Sends user feedback by unpacking Params and passing every field to
 * FeedbackDataSource.sendFeedback.
 */
package ru.brivavia.domain.feedback

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class SendFeedbackUseCase(
    private val feedbackDataSource: FeedbackDataSource
) : CompletableUseCase<SendFeedbackUseCase.Params>() {

    class Params(
        val appName: String,
        val companyTitle: String?,
        val email: String,
        val phoneNumber: String?,
        val login: String?,
        val text: String
    )

    /**
     * The arguments are positional, so their order here must match sendFeedback's parameter list,
     * not the order of Params.
     */
    override fun execute(params: Params): Completable = with(params) {
        feedbackDataSource.sendFeedback(appName, companyTitle, email, phoneNumber, login, text)
    }
}

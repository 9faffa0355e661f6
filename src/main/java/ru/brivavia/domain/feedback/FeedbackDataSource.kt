/*
 * Contract for sending feedback; company title, phone number and login may be null.
 */
package ru.brivavia.domain.feedback

import io.reactivex.Completable

interface FeedbackDataSource {
    fun sendFeedback(
        appName: String,
        companyTitle: String?,
        email: String,
        phoneNumber: String?,
        login: String?,
        text: String
    ): Completable
}

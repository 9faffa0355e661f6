package ru.brivavia.auth.companion

import android.content.Context

import ru.brivavia.feedback.FeedbackActivity

/**
 * Opens the feedback form without a phone number.
 */
fun showFeedbackActivity(context: Context) {
    context.startActivity(FeedbackActivity.createIntent(context))
}

package ru.brivavia.onboarding

import androidx.annotation.StringRes
import androidx.preference.PreferenceManager

import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter

/**
 * Shows the app's features one page at a time after sign-in. Each feature is shown once: the
 * number of features seen is kept, so next time only features added since then are shown.
 */
class OnboardingPresenter(private val view: View) : SubscriptionsPresenter() {

    private val features = FEATURES.drop(seenCount())
    private var page = 0

    override fun start() {
        view.showFeature(features[page], page == features.lastIndex)
    }

    fun next() {
        if (page < features.lastIndex) {
            page++
            start()
        } else {
            finish()
        }
    }

    fun finish() {
        prefs().edit().putInt(KEY_SEEN_FEATURES, FEATURES.size).apply()
        view.goToMain()
    }

    class Feature(@StringRes val title: Int, @StringRes val text: Int)

    interface View {
        fun showFeature(feature: Feature, isLast: Boolean)
        fun goToMain()
    }

    companion object {
        private const val KEY_SEEN_FEATURES = "onboarding_seen_features"

        private val FEATURES = listOf(
                Feature(R.string.onboarding_feed_title, R.string.onboarding_feed_text),
                Feature(R.string.onboarding_contacts_title, R.string.onboarding_contacts_text),
                Feature(R.string.onboarding_messenger_title, R.string.onboarding_messenger_text),
                Feature(R.string.onboarding_notifications_title, R.string.onboarding_notifications_text),
                Feature(R.string.onboarding_more_title, R.string.onboarding_more_text)
        )

        private fun prefs() = PreferenceManager.getDefaultSharedPreferences(MainApp.instance)

        private fun seenCount() = prefs().getInt(KEY_SEEN_FEATURES, 0)

        /**
         * True when every feature has been shown already, so the onboarding can be skipped.
         */
        fun checkIfNoFeatures() = seenCount() >= FEATURES.size
    }
}

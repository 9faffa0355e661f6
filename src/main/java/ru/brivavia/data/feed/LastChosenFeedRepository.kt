/*
 * Stores one feed number in the default SharedPreferences; reads and writes happen only when
 * subscribed.
 */
package ru.brivavia.data.feed

import android.content.Context
import android.preference.PreferenceManager
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import ru.brivavia.domain.feed.LastChosenFeedSource

/**
 * Keeps the last chosen feed in the default SharedPreferences.
 */
class LastChosenFeedRepository @Inject constructor(
    @ApplicationContext context: Context
) : LastChosenFeedSource {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Before anything has been saved, this yields NO_FEED, which is -1.
     */
    override fun getLastChosenFeed(): Single<Int> = Single.fromCallable { prefs.getInt(LAST_CHOSEN_FEED, NO_FEED) }

    override fun saveLastChosenFeed(feed: Int): Completable = Completable.fromAction {
        // apply updates memory at once and writes to disk in the background, so the Completable
        // can finish before the disk write does.
        prefs.edit().putInt(LAST_CHOSEN_FEED, feed).apply()
    }

    private companion object {
        const val LAST_CHOSEN_FEED = "Repository.LastChosenFeed"
        const val NO_FEED = -1
    }
}

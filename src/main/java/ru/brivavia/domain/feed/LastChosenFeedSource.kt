package ru.brivavia.domain.feed

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Remembers the feed the user chose last, as a feed id; -1 when none was chosen yet.
 */
interface LastChosenFeedSource {

    fun getLastChosenFeed(): Single<Int>

    fun saveLastChosenFeed(feed: Int): Completable
}

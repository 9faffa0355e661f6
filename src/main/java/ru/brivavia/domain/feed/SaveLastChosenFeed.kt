/*
 * Persists which feed the user last picked by handing its number straight to
 * LastChosenFeedSource.saveLastChosenFeed.
 */
package ru.brivavia.domain.feed

import io.reactivex.Completable
import javax.inject.Inject
import ru.brivavia.domain.base.CompletableUseCase

class SaveLastChosenFeed @Inject constructor(
    private val source: LastChosenFeedSource
) : CompletableUseCase<SaveLastChosenFeed.Params>() {

    override fun execute(params: Params): Completable = source.saveLastChosenFeed(params.feed)

    class Params(val feed: Int)
}

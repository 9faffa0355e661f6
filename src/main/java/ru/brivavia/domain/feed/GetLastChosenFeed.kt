/*
 * Reads the id of the feed the user chose last; takes no parameters.
 */
package ru.brivavia.domain.feed

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetLastChosenFeed(private val source: LastChosenFeedSource) : SingleUseCase<Int, Void?>() {

    override fun execute(params: Void?): Single<Int> = source.getLastChosenFeed()
}

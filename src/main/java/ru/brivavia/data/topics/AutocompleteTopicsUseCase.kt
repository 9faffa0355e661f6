/*
 * Use case that passes the typed search string straight to TopicsDataSource.search and returns the
 * matching topics without further filtering.
 */
package ru.brivavia.data.topics

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.topic.Topic
import ru.brivavia.domain.topic.TopicsDataSource

class AutocompleteTopicsUseCase(
    private val topicsDataSource: TopicsDataSource
) : SingleUseCase<List<Topic>, String>() {

    override fun execute(params: String): Single<List<Topic>> {
        return topicsDataSource.search(params)
    }
}

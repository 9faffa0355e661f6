/*
 * Finds the topics that match a substring of text and emits them as one list.
 */
package ru.brivavia.domain.topic

import io.reactivex.Single

interface TopicsDataSource {

    fun search(substring: String): Single<List<Topic>>
}

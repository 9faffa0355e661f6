/*
 * The source behind SearchUseCase, giving one Single of results per search text.
 */
package ru.brivavia.domain.search

import io.reactivex.Single
import ru.brivavia.domain.network.response.search.SearchResults

interface SearchDataSource {

    fun search(text: String): Single<SearchResults>
}

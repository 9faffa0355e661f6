package ru.brivavia.domain.search

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.search.SearchResults

/**
 * Searches people, publications, groups, tags, wikis and files for the typed text.
 */
class SearchUseCase(private val searchDataSource: SearchDataSource) : SingleUseCase<SearchResults, String>() {

    override fun execute(params: String): Single<SearchResults> = searchDataSource.search(params)
}

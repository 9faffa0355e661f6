/*
 * Runs a text search against the search service and converts each raw result group into domain
 * results, combining all six groups into one SearchResults.
 */
package ru.brivavia.data.search

import io.reactivex.Single

import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.SearchService
import ru.brivavia.domain.network.response.search.SearchResults
import ru.brivavia.domain.search.SearchDataSource

class SearchRepository : SearchDataSource {

    private val searchService = RestApi.createService(SearchService::class.java)

    override fun search(text: String): Single<SearchResults> {
        return RestApi.prepareRequest(searchService.getSearchResults(text, null))
            .map { it.searchResults }
            .map { it.run {
                SearchResults(users.toModel(), userItems.toModel(), groups.toModel(),
                    tags.toModel(), wikies.toModel(), files.toModel())
            } }
    }

}

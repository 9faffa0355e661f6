/*
 * Declares one Retrofit call for search autocomplete. The typed text is sent as a query parameter,
 * and a null filter omits default_filter from the request.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

import ru.brivavia.domain.network.response.search.SearchResultsResponse

interface SearchService {
    @GET("api/v2/search/autocomplete")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getSearchResults(@Query ("autocomplete_text") text : String, @Query("default_filter") filter: String?): Single<SearchResultsResponse>
}

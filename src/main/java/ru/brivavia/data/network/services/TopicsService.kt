/*
 * Declares one Retrofit GET for topic autocomplete, whose only query parameter is the search text,
 * URL-encoded by Retrofit.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

import ru.brivavia.domain.network.response.topics.TopicsResponse

interface TopicsService {

    @GET("api/v2/topics/autocomplete")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun search(@Query("search_text") searchText : String):Single<TopicsResponse>
}

/*
 * Declares one Retrofit endpoint that loads a wiki object by id, put into the path, and sends the
 * fixed header.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import ru.brivavia.domain.network.response.files.WikiObjectResponse

interface WikiService {

    @GET("api/v2/wiki/by_id/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getWiki(@Path("id") wikiId: Long): Single<WikiObjectResponse>
}

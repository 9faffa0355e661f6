/*
 * Looks up one application: getAppByAlias sends the alias as a query parameter on a GET carrying
 * the CUSTOM_TOKEN_KEY header.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import ru.brivavia.domain.network.response.app.AppResponse

interface AppService {

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    @GET("api/v3/appsUrl/get_by_alias")
    fun getAppByAlias(
        @Query("alias") applicationId: String
    ): Single<AppResponse>

}

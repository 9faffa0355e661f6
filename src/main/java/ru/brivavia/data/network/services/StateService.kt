/*
 * Declares one parameterless Retrofit GET that returns the state as an RxJava Single.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers

import ru.brivavia.domain.network.response.state.StateResponse

interface StateService {
    @GET("api/v3/state/get")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getState(): Single<StateResponse>
}

/*
 * Declares two Retrofit GET endpoints for badges, each returning an RxJava Single. One fetches a
 * single badge by id; the other fetches badges listed under a user id passed in the path.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

import ru.brivavia.domain.network.response.rewards.RewardResponse
import ru.brivavia.domain.network.response.rewards.RewardsForSendResponse

interface RewardService {
    @GET("api/v3/badges/by_id/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getReward(@Path("id") id: Long): Single<RewardResponse>

    @GET("api/v3/badges/all/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getRewardsForSend(@Path("id") myUserId: Long): Single<RewardsForSendResponse>
}

/*
 * Declares Retrofit endpoints for announcements. Each returns an RxJava Single that sends its
 * request only when subscribed, and each carries the fixed CUSTOM_TOKEN_KEY header.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.announcements.AnnouncementResponse
import ru.brivavia.domain.network.response.announcements.AnnouncementSourceResponse

interface AnnouncementService {

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    @GET("api/v3/announcements/get")
    fun getAnnouncements(): Single<AnnouncementSourceResponse>

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    /**
     * Uses the same path as getAnnouncements, but the added group_id query narrows the request and
     * the reply is parsed as AnnouncementResponse instead.
     */
    @GET("api/v3/announcements/get")
    fun getAnnouncementsForGroup(
        @Query(
            "group_id"
        ) id: Long
    ): Single<AnnouncementResponse>

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    @GET("api/v3/announcements/markAsViewed")
    fun readAnnouncement(
        @Query(
            "id"
        ) id: Long
    ): Single<BaseResponse>
}

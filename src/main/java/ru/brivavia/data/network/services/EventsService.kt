/*
 * Declares Retrofit endpoints that list events in four groupings (invited, own, immediate and
 * past) and one that records attendance. Every call carries the CUSTOM_TOKEN_KEY header.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import ru.brivavia.domain.events.EventAttendanceBody
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.events.EventTimeResponse

interface EventsService {

    /**
     * The four list calls differ only by path and all parse into EventTimeResponse, so callers
     * tell the lists apart only by which method they called.
     */
    @GET("api/v3/events/invited")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun getInvitedEvents(): Single<EventTimeResponse>

    @GET("api/v3/events/my")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun getMyEvents(): Single<EventTimeResponse>

    @GET("api/v3/events/immediate")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun getNearEvents(): Single<EventTimeResponse>

    @GET("api/v3/events/past")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun getPassedEvents(): Single<EventTimeResponse>

    /**
     * Serializes EventAttendanceBody as the POST body.
     */
    @POST("api/v3/events/attend")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun attendEvent(@Body eventAttendance: EventAttendanceBody): Single<BaseResponse>

}

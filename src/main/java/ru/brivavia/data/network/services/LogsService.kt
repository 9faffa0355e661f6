/*
 * Posts one log entry as form fields to a caller-supplied URL. The Date field becomes text through
 * Retrofit's string converter, which by default calls Date.toString.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import java.util.Date
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url
import ru.brivavia.domain.network.response.BaseResponse

interface LogsService {

    @FormUrlEncoded
    @POST
    fun sendLog(
        @Url url: String,
        @Field("priority") priority: Int,
        @Field("tag") tag: String?,
        @Field("message") message: String,
        @Field("date") date: Date
    ): Single<BaseResponse>
}

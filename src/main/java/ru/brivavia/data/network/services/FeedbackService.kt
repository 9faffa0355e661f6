/*
 * Sends a support message. sendFeedback puts every value, including the message text, into the
 * query string of a POST with no body; a null company_title, phone_number or login is left out.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import ru.brivavia.domain.network.response.BaseResponse

interface FeedbackService {

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v2/tools/send_to_support")
    fun sendFeedback(
        @Query("application_name") appName: String,
        @Query("company_title") companyTitle: String?,
        @Query("email") email: String,
        @Query("phone_number") phoneNumber: String?,
        @Query("login") login: String?,
        @Query("text") text: String
    ): Single<BaseResponse>
}

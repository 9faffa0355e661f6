/*
 * Retrofit declaration of the two e-mail subscription endpoints: a GET that returns the current
 * settings and a POST that sends an AllEmailSettings body and gets back a BaseResponse. Both calls
 * carry the same fixed extra header.
 */
package ru.brivavia.data.settings.email

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.settings.EmailSettingsResponse
import ru.brivavia.domain.settings.email.AllEmailSettings

interface EmailSettingsService {

    @GET("api/v3/settings/subscribe_notifications")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getEmailSettings() : Single<EmailSettingsResponse>

    @POST("api/v3/settings/update_subscribe_notifications")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun setEmailSettings(
        @Body settings: AllEmailSettings
    ) : Single<BaseResponse>

}

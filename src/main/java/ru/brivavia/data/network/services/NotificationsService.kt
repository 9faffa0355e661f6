/*
 * Declares the Retrofit endpoints for account notifications: fetching the latest or newer entries,
 * marking them read, registering and unregistering this device's push token, and reading or
 * changing push preferences. Each method returns an RxJava Single that sends its request only when
 * subscribed, and every one carries the same fixed header. The write calls are form-encoded, so
 * their arguments go out as form fields rather than JSON.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.notifications.NotificationListResponse
import ru.brivavia.domain.network.response.notifications.PushSettingsResponse

interface NotificationsService {

    @GET("api/v2/notifications/get_last_network_notifications")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getLast(@Query("count") count: Int): Single<NotificationListResponse>

    /**
     * date goes out unchanged as a query string, so its format is set entirely by the caller;
     * count limits how many entries are asked for.
     */
    @GET("api/v2/notifications/get_newer")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getNewer(@Query("count") count: Int, @Query("date") date: String): Single<NotificationListResponse>

    /**
     * Kotlin callers that pass only the token also send the default app_name and package_id values
     * shown here.
     */
    @FormUrlEncoded
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v2/notifications/register_android_device")
    fun registerToken(
        @Field("registration_id") token: String,
        @Field("app_name") appName: String = "BrivaVia",
        @Field("package_id") packageId: String = "ru.example.client"
    ): Single<BaseResponse>

    /**
     * Every id is sent as its own notification_ids form field, for example
     * notification_ids=1&notification_ids=2.
     */
    @FormUrlEncoded
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v2/notifications/mark_as_read")
    fun markAsRead(
        @Field("notification_ids") ids: List<Long>
    ): Single<BaseResponse>

    /**
     * Unlike registerToken, this sends no package_id, only the token and the default or given
     * app_name.
     */
    @FormUrlEncoded
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v2/notifications/unregister_android_device")
    fun unregisterToken(
        @Field("registration_id") token: String,
        @Field("app_name") appName: String = "BrivaVia"
    ): Single<BaseResponse>

    @GET("api/v3/settings/GetPushNotifications")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getPushNotificationsSettings(): Single<PushSettingsResponse>

    /**
     * Retrofit skips a form field whose value is null, so a null argument leaves that setting out
     * of the request. For example, passing only postLike = false sends postLike=false alone.
     */
    @FormUrlEncoded
    @POST("api/v3/settings/pushnotifications")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun setPushNotificationsSettings(
        @Field("postReply") postReply: Boolean?,
        @Field("commentedPost") commentedPost: Boolean?,
        @Field("commentLike") commentLike: Boolean?,
        @Field("postLike") postLike: Boolean?,
        @Field("commentHelpful") commentHelpful: Boolean?,
        @Field("commentMentioned") commentMentioned: Boolean?,
        @Field("postMentioned") postMentioned: Boolean?,
        @Field("addToGroup") addToGroup: Boolean?,
        @Field("inviteToGroup") inviteToGroup: Boolean?,
        @Field("newFollower") newFollower: Boolean?,
    ): Single<BaseResponse>
}

/*
 * Declares the Retrofit endpoints for user profiles, user lists, contacts, follow relations, photo
 * layers and profile settings, each returning an RxJava Single that callers subscribe to in order
 * to run the request. Every method except getUsageAgreements sends the same fixed CUSTOM_TOKEN_KEY
 * header. Several profile methods post form fields to the one update_user path, each sending only
 * the fields it names. Others send a typed request object as the body, serialized by the
 * configured converter. Methods with a bare @GET take their address from a @Url argument instead
 * of a fixed path.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import ru.brivavia.domain.network.requests.ChangeYearVisibilityRequest
import ru.brivavia.domain.network.requests.SetPhoneVisibilityRequest
import ru.brivavia.domain.network.requests.SetPhotolayerRequest
import ru.brivavia.domain.network.requests.UpdateLanguageRequest
import ru.brivavia.domain.network.requests.UpdatePresenceStatusRequest
import ru.brivavia.domain.network.requests.UpdateUniversitiesRequest
import ru.brivavia.domain.network.requests.UpdateWorkRequest
import ru.brivavia.domain.network.requests.complain.UserComplainRequest
import ru.brivavia.domain.network.response.ApiUrl
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.ListUsersResponse
import ru.brivavia.domain.network.response.ResumeResponse
import ru.brivavia.domain.network.response.group.GroupParticipantsResponse
import ru.brivavia.domain.network.response.user.AvailablePhotolayersResponse
import ru.brivavia.domain.network.response.user.BigUserResponse
import ru.brivavia.domain.network.response.user.UsageAgreementResponse
import ru.brivavia.domain.network.response.user.UserResponse
import ru.brivavia.domain.network.response.user.UserStatisticsResponse
import ru.brivavia.domain.users.Account

interface UserService {
    /**
     * Retrofit puts the id into {userId}, so id 42 requests api/v3/users/by_id/42.
     */
    @GET("api/v3/users/by_id/{userId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getUser(@Path("userId") userId: Long): Single<UserResponse>

    /**
     * The id goes in the query rather than the path, so id 42 requests
     * apigateway/api/users/profile?id=42.
     */
    @GET("apigateway/api/users/profile")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getBigUser(@Query("id") userId: Long): Single<BigUserResponse>

    /**
     * Uses the same id query as getBigUser, but on the cv path, and returns a ResumeResponse.
     */
    @GET("apigateway/api/users/cv")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun downloadCV(@Query("id") userId: Long): Single<ResumeResponse>

    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getUsersByUrl(@Url url: String) : Single<ListUsersResponse>

    /**
     * The caller builds the RequestBody, including its content type, and Retrofit sends it without
     * conversion.
     */
    @POST("api/v2/users/upload_photo")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateMyUserAvatar(@Body body: RequestBody): Single<BaseResponse>

    /**
     * Form-encoded post to update_user carrying only phone_mobile, so no other profile field is
     * part of this request.
     */
    @FormUrlEncoded
    @POST("api/v3/users/update_user")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateMyPhone(@Field("phone_mobile") phoneMobile: String): Single<UserResponse>
    /**
     * Same update_user path as updateMyPhone, but it sends only phone_work.
     */
    @FormUrlEncoded
    @POST("api/v3/users/update_user")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateWorkPhone(@Field("phone_work") phoneWork: String): Single<UserResponse>
    /**
     * Sends only date_Of_Birth to update_user, passing the string unchanged.
     */
    @FormUrlEncoded
    @POST("api/v3/users/update_user")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateBirthdat(@Field("date_Of_Birth") birthdat: String): Single<UserResponse>


    /**
     * A null last name or date of birth is left out; every other field is sent on each call. The
     * city argument is sent under the key region.
     */
    @FormUrlEncoded
    @POST("api/v3/users/update_user")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateMyUser(
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String?,
        @Field("subdivision") subdivision: String,
        @Field("position") position: String,
        @Field("date_Of_Birth") dateOfBirth: String?,
        @Field("about_Me") about : String,
        @Field("hobby") hobby : String,
        @Field("region")city : String
    ): Single<UserResponse>

    /**
     * A null page leaves the page parameter out of the query, so the first call can omit it.
     */
    @GET("api/v2/users/by_group/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getGroupParticipants(@Path("id") groupId: Long, @Query("page") page: Int?): Single<GroupParticipantsResponse>

    /**
     * Fetches an address handed in by the caller and parses it into the same
     * GroupParticipantsResponse as getGroupParticipants.
     */
    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMoreGroupParticipants(@Url url: String): Single<GroupParticipantsResponse>

    /**
     * Kotlin callers that omit appName send MESSENGER_APP_NAME as the app_name form field.
     */
    @FormUrlEncoded
    @POST("api/v3/users/get_users_installed_app")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getUsersInstalledMessenger(@Field("app_name") appName: String = MESSENGER_APP_NAME): Single<ListUsersResponse>

    //POST
    @POST("api/v2/users/by_ids")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getUsers(@Query("ids") ids: List<Long>): Single<ListUsersResponse>

    /**
     * A null searchText drops search_text from the query, so the request goes out with no search
     * parameter.
     */
    @GET("api/v2/users/autocomplete")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun searchUsers(@Query("search_text") searchText: String?): Single<ListUsersResponse>

    /**
     * page is non-null here, so it is always sent, unlike the nullable page in getContacts.
     */
    @GET("api/v2/users/all")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getAllUsers(@Query("page") page: Int): Single<ListUsersResponse>

    /**
     * A null page is left out of the query.
     */
    @GET("api/privatemessages/contacts")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getContacts(@Query("page") page: Int?) : Single<ListUsersResponse>

    /**
     * The search text is non-null, so search_text is always present.
     */
    @GET("api/privatemessages/contacts_autocomplete")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun searchContact(@Query("search_text") search : String): Single<ListUsersResponse>


    /**
     * Takes no arguments and sends only the fixed header.
     */
    @GET("api/v3/users/photo_layers")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getAvailablePhotolayers() : Single<AvailablePhotolayersResponse>

    /**
     * The request object is sent as the body, and the reply is parsed as a UserResponse rather
     * than a BaseResponse.
     */
    @POST("api/v3/users/set_photo_layer")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun setPhotolayer(@Body body: SetPhotolayerRequest): Single<UserResponse>

    /**
     * The user id fills the path and the page goes in the query, so user 7 with page 2 requests
     * api/v2/users/followers/7?page=2.
     */
    @GET("api/v2/users/followers/{userId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getFollowers(@Path("userId")userId : Long,@Query("page") page: Int): Single<ListUsersResponse>

    /**
     * Uses the same path-plus-page shape as getFollowers, on the following path.
     */
    @GET("api/v2/users/following/{userId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getFollowing(@Path("userId")userId : Long,@Query("page") page: Int): Single<ListUsersResponse>

    /**
     * The only endpoint in this interface without the CUSTOM_TOKEN_KEY header.
     */
    @GET("api/v3/users/get_usage_agreements")
    fun getUsageAgreements():Single<UsageAgreementResponse>

    /**
     * The id goes in the query as id.
     */
    @GET("api/v2/users/stats_by_id")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getStatsById(@Query("id")id : Long): Single<UserStatisticsResponse>

    /**
     * Returns the ApiUrl parsed from the settings endpoint.
     */
    @GET("api/v3/settings/chat_api_url")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getApiUrl(): Single<ApiUrl>

    /**
     * The complaint object is serialized as the request body.
     */
    @POST("api/v3/users/complain")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun sendUserComplain(@Body body: UserComplainRequest): Single<BaseResponse>

    /**
     * A POST with no body, where the user id is carried in the query.
     */
    @POST("api/privatemessages/invite_user")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun inviteUser(@Query("user_id") userId : Long): Single<BaseResponse>

    /**
     * Each of the profile section updates below posts its whole request object as the body and
     * returns a BaseResponse.
     */
    @POST("api/v3/users/profile/works")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateWorks(@Body request: UpdateWorkRequest) : Single<BaseResponse>

    @POST("api/v3/users/profile/educations")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateEducations(@Body request: UpdateUniversitiesRequest) : Single<BaseResponse>

    @POST("api/v3/users/profile/languages")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateLanguages(@Body request: UpdateLanguageRequest) : Single<BaseResponse>

    /**
     * The whole list of accounts is serialized as the single request body.
     */
    @POST("api/v3/users/profile/accounts")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun saveSocialAccounts(@Body things: List<Account>) : Single<BaseResponse>

    /**
     * Uses GET with the id in the path and sends no body.
     */
    @GET("api/v2/users/follow/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun followUser(@Path("id") userId: Long): Single<BaseResponse>

    /**
     * Has the same shape as followUser, on the unfollow path.
     */
    @GET("api/v2/users/unfollow/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun unFollowUser(@Path("id") userId: Long): Single<BaseResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v3/settings/set_phone_mobile_visible")
    fun setPhoneMobileVisible(@Body body: SetPhoneVisibilityRequest): Single<BaseResponse>

    /**
     * The request object is the whole body.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v3/users/profile/hide_year_birth")
    fun setYearVisibility(@Body body: ChangeYearVisibilityRequest): Single<BaseResponse>

    @POST("api/v3/users/update_presence_status")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updatePresenceStatus(@Body body: UpdatePresenceStatusRequest) : Single<BaseResponse>

    companion object {
        // Used as the default app_name in getUsersInstalledMessenger.
        private const val MESSENGER_APP_NAME = "Messenger"
    }
}

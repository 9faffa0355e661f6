/*
 * Declares Retrofit endpoints for browsing, searching, joining, leaving and creating groups, and
 * for adding members. Each returns a Single and carries the CUSTOM_TOKEN_KEY header. A group is
 * addressed either by numeric id, in the path or an id query, or by a text alias in the api/v3
 * join and invite-progress calls.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import ru.brivavia.domain.network.requests.AddUsersRequest
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.group.AddedParticipantsResponse
import ru.brivavia.domain.network.response.group.GroupResponse
import ru.brivavia.domain.network.response.group.GroupsResponse
import ru.brivavia.domain.network.response.group.InvitationProgressResponse

interface GroupsService {

    @GET("api/v2/groups/all")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun getAllGroups(@Query("page") page: Int?): Single<GroupsResponse>

    /**
     * userId fills the {userId} path segment, which Retrofit URL-encodes. A null page is omitted
     * from the query.
     */
    @GET("api/v2/groups/by_user/{userId}")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun getGroupsForUser(
        @Path("userId") userId: Long,
        @Query("page") page: Int?
    ): Single<GroupsResponse>

    @GET("api/v2/groups/by_id/{id}")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun getGroup(@Path("id") groupId: Long): Single<GroupResponse>

    @GET("api/v3/groups/invite_progress")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    fun getInviteProgress(@Query("alias") alias: String): Single<InvitationProgressResponse>

    @GET("api/v2/groups/autocomplete")
    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    /**
     * Both boolean flags are always sent as the text true or false, alongside search_text.
     */
    fun autocomplete(
        @Query("search_text") searchText: String,
        @Query("include_all_closed_groups") includeAllClosedGroups: Boolean,
        @Query("only_admined_groups") onlyAdminedGroups: Boolean
    ): Single<GroupsResponse>

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    /**
     * AddUsersRequest is sent as the body, converted by the Retrofit instance's converter.
     */
    @POST("api/v2/groups/add_users")
    fun addParticipants(@Body body: AddUsersRequest): Single<AddedParticipantsResponse>

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    /**
     * leave and join send the group id as a query parameter of a POST with no body.
     */
    @POST("api/v2/groups/leave")
    fun leave(@Query("id") groupId: Long): Single<BaseResponse>

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    @POST("api/v2/groups/join")
    fun join(@Query("id") groupId: Long): Single<BaseResponse>

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    @POST("api/v3/groups/join")
    fun joinByAlias(@Query("alias") alias: String): Single<BaseResponse>

    @Headers(
        "CUSTOM_TOKEN_KEY:DUMB_VALUE"
    )
    @Multipart
    @POST("api/v3/groups/create")
    fun create(
        @Part title: MultipartBody.Part,
        @Part description: MultipartBody.Part,
        @Part groupType: MultipartBody.Part,
        @Part photo: MultipartBody.Part
    ): Single<GroupResponse>
}

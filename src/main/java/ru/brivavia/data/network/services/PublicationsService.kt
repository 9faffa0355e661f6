/*
 * Declares the Retrofit endpoints for feeds, single publications, comments, likes, polls,
 * announcements, complaints and ignore lists, each returning an RxJava Single that emits one
 * parsed response or an error. Feed endpoints come in pairs: a fixed-path method for the first
 * page, and an @Url method for later pages. In the @Url method the caller passes the URL, Retrofit
 * resolves it against the client's base URL, and it still appends page and any tag filter. Every
 * method carries the same fixed @Headers entry. The interface holds no state.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import ru.brivavia.domain.network.requests.AddOptionRequest
import ru.brivavia.domain.network.requests.CreateAnnouncementRequest
import ru.brivavia.domain.network.requests.CreateBadgePublicationRequest
import ru.brivavia.domain.network.requests.CreateCommentRequest
import ru.brivavia.domain.network.requests.CreateEventRequest
import ru.brivavia.domain.network.requests.CreateIdeaRequest
import ru.brivavia.domain.network.requests.CreatePollRequest
import ru.brivavia.domain.network.requests.CreatePublicationRequest
import ru.brivavia.domain.network.requests.CreateRepostPublicationRequest
import ru.brivavia.domain.network.requests.EditPublicationRequest
import ru.brivavia.domain.network.requests.UpdateVotedOptionsRequest
import ru.brivavia.domain.network.requests.complain.PostComplainRequest
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.publications.AnnouncementResponse
import ru.brivavia.domain.network.response.publications.ClearCommentResponse
import ru.brivavia.domain.network.response.publications.HeadTagsResponse
import ru.brivavia.domain.network.response.publications.PostByIdResponse
import ru.brivavia.domain.network.response.publications.PostIdResponse
import ru.brivavia.domain.network.response.publications.PostResponse
import ru.brivavia.domain.network.response.publications.PostsResponse
import ru.brivavia.domain.network.response.publications.UpdateVotedResponse
import ru.brivavia.domain.network.response.publications.VotingDetailsResponse

/**
 * Retrofit builds the implementation at runtime from these annotations. Each annotation fixes the
 * HTTP verb and path, and each parameter maps to the request by its annotation, not by its Kotlin
 * name. For example, postId is sent as message_id.
 */
interface PublicationsService {

    /**
     * First page of the main feed. A null tag filter leaves filter_by_tag_ids out.
     */
    @GET("api/v3/messages/all")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getAllPublications(@Query("page") page :Int,@Query("filter_by_tag_ids") tagIds :String?): Single<PostsResponse>

    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMoreAllPublications(@Url loadMoreUrl : String,@Query("page") page :Int,@Query("filter_by_tag_ids") tagIds :String?): Single<PostsResponse>

    /**
     * The user id goes into the path, and showAll is a Boolean query value, which Retrofit writes
     * as true or false.
     */
    @GET("api/v3/messages/from_user/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getUserPublications(@Path("id") id: Long, @Query("showAll") showAll:Boolean,@Query("page") page: Int,@Query("filter_by_tag_ids") ids :String?): Single<PostsResponse>

    /**
     * This overload sends no id or showAll of its own, so anything beyond page and the tag filter
     * has to be carried by the given URL.
     */
    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getUserPublications(@Url url : String, @Query("page") page :Int,@Query("filter_by_tag_ids") ids :String?): Single<PostsResponse>

    /**
     * Group feeds take no tag filter, unlike the main, user, following and recommended feeds.
     */
    @GET("api/v3/messages/in_group/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getGroupPublications(@Path("id") id :Long,@Query("page") page :Int): Single<PostsResponse>

    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getGroupPublications(@Url url : String,@Query("page") page :Int): Single<PostsResponse>

    /**
     * The label is a String path segment that Retrofit URL-encodes before substituting it into the
     * path.
     */
    @GET("api/v3/messages/by_topic_label/{label}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getPublicationsByTopicLabel(@Path("label") label :String,@Query("page") page :Int): Single<PostsResponse>

    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMorePublicationsByTopicLabel(@Url url : String,@Query("page") page :Int): Single<PostsResponse>

    /**
     * Same signature as getMoreAllPublications and getMoreMyFollowingPublications, so only the URL
     * the caller passes tells these continuations apart.
     */
    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMoreRecommended(@Url url : String,@Query("page") page :Int,@Query("filter_by_tag_ids") ids :String?): Single<PostsResponse>

    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMoreMyFollowingPublications(@Url url : String, @Query("page") page :Int,@Query("filter_by_tag_ids") ids :String?): Single<PostsResponse>

    /**
     * First page of the following feed; later pages go through getMoreMyFollowingPublications with
     * the same tag filter.
     */
    @GET("api/v3/messages/following")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMyFollowingPublications(@Query("page") page :Int,@Query("filter_by_tag_ids") ids :String?): Single<PostsResponse>

    /**
     * Loads one publication by id. A null commentsMode drops the comments_mode parameter from the
     * request.
     */
    @GET("api/v3/messages/by_id/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getPublication(@Path("id") id: Long, @Query("comments_mode") commentsMode: String?): Single<PostByIdResponse>

    /**
     * Takes the same parameters and returns the same response type as getPublication, with only
     * the path differing, so callers parse both results the same way.
     */
    @GET("api/v3/messages/by_id_plain_text/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getPublicationWithPlainText(@Path("id") id: Long, @Query("comments_mode") commentsMode: String?): Single<PostByIdResponse>

    /**
     * First page of announcements; later pages use loadMoreAnnouncements with a URL plus page.
     */
    @GET("api/v3/messages/announcements")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun loadAnnouncements(@Query("page") page: Int): Single<PostsResponse>

    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun loadMoreAnnouncements(@Url url: String, @Query("page") page: Int): Single<PostsResponse>

    /**
     * First page of the recommended feed; getMoreRecommended continues it with the same tag
     * filter.
     */
    @GET("api/v3/messages/recommended")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getRecommended(@Query("page") page: Int,@Query("filter_by_tag_ids") ids :String?): Single<PostsResponse>

    /**
     * Comment creation posts a v2 request body, while editing and deleting below are v3 GET calls
     * with query parameters.
     */
    @POST("api/v2/comments/create")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun sendPublicationComment(@Body request: CreateCommentRequest):Single<BaseResponse>

    /**
     * The new text travels URL-encoded in the query string rather than in a body.
     */
    @GET("api/v3/comments/edit/")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun editComment(@Query("commentId") commentId: Long, @Query("text") text: String): Single<BaseResponse>

    @GET("api/v3/comments/delete/")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun deleteComment(@Query("commentId") commentId: Long): Single<BaseResponse>

    @POST("api/v3/messages/share_post")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createRepostPublication (@Body request: CreateRepostPublicationRequest): Single<BaseResponse>


    /**
     * Comment likes use v2 paths and post likes use v3 paths. Each like and unlike pair takes the
     * same id in the path and returns a BaseResponse.
     */
    @GET("api/v2/comments/addlike/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun addCommentLike(@Path("id") commentId: Long):Single<BaseResponse>

    @GET("api/v3/messages/addlike/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun addlike(@Path("id") id: Long):Single<BaseResponse>

    @GET("api/v2/comments/removelike/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun removeCommentLike(@Path("id") commentId: Long):Single<BaseResponse>

    @GET("api/v3/messages/removelike/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun removelike(@Path("id") id: Long): Single<BaseResponse>

    /**
     * Each create method from here to createBadgePublication returns PostIdResponse.
     * createAnnouncement instead returns AnnouncementResponse, and createRepostPublication above
     * returns BaseResponse.
     */
    @POST("api/v3/messages/create")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createPublication(@Body request: CreatePublicationRequest): Single<PostIdResponse>

    @POST("api/v2/messages/create_event")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createEvent(@Body request: CreateEventRequest): Single<PostIdResponse>

    @POST("api/v2/messages/create_poll")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createPoll(@Body request: CreatePollRequest): Single<PostIdResponse>

    @POST("api/v2/messages/create_idea")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createIdea(@Body request: CreateIdeaRequest): Single<PostIdResponse>

    @POST("api/v3/messages/create_badge")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createBadgePublication(@Body request: CreateBadgePublicationRequest): Single<PostIdResponse>

    @POST("api/v3/announcements/create")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createAnnouncement(@Body thing: CreateAnnouncementRequest): Single<AnnouncementResponse>

    /**
     * editPublication and editAnnouncement take the same EditPublicationRequest and return
     * PostByIdResponse; only the path differs.
     */
    @POST("api/v3/messages/edit")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun editPublication(@Body request: EditPublicationRequest): Single<PostByIdResponse>

    @POST("api/v3/messages/edit_announcement")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun editAnnouncement(@Body request: EditPublicationRequest): Single<PostByIdResponse>

    @GET("api/v3/messages/delete/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun deletePublication(@Path("id") id: Long): Single<BaseResponse>

    /**
     * v2 votes address one option per call by its index in the poll. removeVote takes the same two
     * parameters as addVote.
     */
    @GET("api/v2/polls/add_vote")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun addVote(@Query("message_id") postId: Long, @Query("option_index") optionIndex: Int): Single<BaseResponse>
    /**
     * Adds an option as plain text through a v2 GET. addOption below instead posts an
     * AddOptionRequest to v3 and returns UpdateVotedResponse.
     */
    @GET("api/v2/polls/add_option")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun addOldOption(@Query("message_id") postId: Long, @Query("option") option: String): Single<BaseResponse>

    @GET("api/v2/polls/remove_vote")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun removeVote(@Query("message_id") postId: Long, @Query("option_index") optionIndex: Int): Single<BaseResponse>

    /**
     * Voter lists are paged per option: repeat the call with the same message id and option index
     * and successive page numbers.
     */
    @GET("api/v3/polls/get_voted_user_details")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getVotedUserDetails(@Query("message_id") messageId: Long, @Query("option_index") optionIndex: Int,
                            @Query("page") page: Int): Single<VotingDetailsResponse>

    /**
     * Fetches one comment as plain text by its path id, the comment counterpart of
     * getPublicationWithPlainText.
     */
    @GET("api/v3/comments/plain_text/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getClearComment(@Path("id") commentId: Long): Single<ClearCommentResponse>

    @POST("api/v3/messages/complain")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun sendPostComplain(@Body request: PostComplainRequest): Single<BaseResponse>

    /**
     * The ignore calls are POSTs whose parameters go in the query string. The by-id pair uses id
     * and the by-user pair uses user_id, and each Unignore path mirrors its Ignore path.
     */
    @POST("api/v3/IgnoreUserItems/Ignore")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun ignorePublicationById(@Query("id") postId: Long): Single<BaseResponse>

    @POST("api/v3/IgnoreUserItems/Ignore_by_user")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun ignoreAllUserPublications(@Query("user_id") userId: Long): Single<BaseResponse>

    @POST("api/v3/IgnoreUserItems/Unignore")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun cancelIgnorePublicationById(@Query("id") postId: Long): Single<BaseResponse>

    @POST("api/v3/IgnoreUserItems/Unignore_by_user")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun cancelIgnoreAllUserPublications(@Query("user_id") userId: Long): Single<BaseResponse>

    /**
     * feedType is sent as a free string; nothing in this interface limits its values.
     */
    @GET("api/v3/users/update_defaultfeedtype")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateFeedType(@Query("feedType") feedType: String): Single<BaseResponse>

    @POST("api/v3/polls/Add_option")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun addOption(@Body request: AddOptionRequest): Single<UpdateVotedResponse>

    /**
     * Sends the voted options in one request body, unlike addVote and removeVote, which change one
     * option index per call.
     */
    @POST("api/v3/polls/Update_voted_options")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun updateVotedOptions(@Body request: UpdateVotedOptionsRequest) : Single<UpdateVotedResponse>

    @GET("api/v3/HeadTags/Get")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getHeadTags(): Single<HeadTagsResponse>

    /**
     * Loads further comments from a URL alone. Unlike the feed continuations it appends no page
     * parameter, so any paging has to be carried by the URL itself.
     */
    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMoreComments(@Url url: String): Single<PostResponse.MoreCommentsStatusResponse>
}

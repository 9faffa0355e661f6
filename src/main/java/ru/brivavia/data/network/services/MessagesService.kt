/*
 * Declares the Retrofit endpoints for chats and messages: creating, listing, hiding, leaving and
 * deleting chats; sending, quoting, editing, forwarding and deleting messages; stickers,
 * participants, chat admins, avatar upload and per-chat notification settings. Retrofit builds the
 * implementation from the annotations alone, so each method only describes one request and returns
 * an RxJava Single that sends nothing until subscribed. Every method carries the same fixed
 * header. The methods share no state with one another.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import ru.brivavia.domain.messenger.message.ActivatedButtonRequest
import ru.brivavia.domain.network.requests.SetNotificationRequest
import ru.brivavia.domain.network.requests.chat.AddChainAdminBody
import ru.brivavia.domain.network.requests.chat.AddParticipantBody
import ru.brivavia.domain.network.requests.chat.ChatAttachmentsResponse
import ru.brivavia.domain.network.requests.chat.CreateChatBody
import ru.brivavia.domain.network.requests.chat.CreateChatWithStickerBody
import ru.brivavia.domain.network.requests.chat.CreateGroupChatBody
import ru.brivavia.domain.network.requests.chat.DeleteMessagesBody
import ru.brivavia.domain.network.requests.chat.EditMessageBody
import ru.brivavia.domain.network.requests.chat.EditableChatBody
import ru.brivavia.domain.network.requests.chat.ForwardMessageBody
import ru.brivavia.domain.network.requests.chat.QuoteMessageBody
import ru.brivavia.domain.network.requests.chat.RemoveFromChainAdminsBody
import ru.brivavia.domain.network.requests.chat.RemoveParticipantBody
import ru.brivavia.domain.network.requests.chat.RenameChatBody
import ru.brivavia.domain.network.requests.chat.SendMessageBody
import ru.brivavia.domain.network.requests.chat.SendStickerBody
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.chat.ChatAvatarResponse
import ru.brivavia.domain.network.response.chat.ChatPagedResponse
import ru.brivavia.domain.network.response.chat.ChatResponse
import ru.brivavia.domain.network.response.chat.ChatUserResponse
import ru.brivavia.domain.network.response.chat.MessagePagedResponse
import ru.brivavia.domain.network.response.chat.MessageResponse
import ru.brivavia.domain.network.response.chat.StickerSetsResponse
import ru.brivavia.domain.network.response.chat.StickersResponse
import ru.brivavia.domain.network.response.chat.UnreadChatsResponse

/**
 * Routes have no leading slash, so each is appended to the base URL of the Retrofit instance that
 * creates this service; the privatemessages, v1 and v2.1 prefixes are used exactly as written.
 */
interface MessagesService {

    @POST("api/privatemessages/create_private")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createChat(@Body createChatBody: CreateChatBody): Single<ChatResponse>

    @POST("api/v2.1/messages/send_activated_button")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun sendActivatedButton(@Body activatedButtonRequest: ActivatedButtonRequest): Single<MessageResponse>

    @POST("api/privatemessages/send_sticker_to_contact")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createChatWithStickerSend(@Body createChatWithStickerBody: CreateChatWithStickerBody): Single<ChatResponse>

    /**
     * chatId fills {chain_id}, and the POST goes out without a request body; for example, chatId
     * 15 gives api/v2.1/chains/hide/15.
     */
    @POST("api/v2.1/chains/hide/{chain_id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun hideChat(@Path("chain_id") chatId: Long): Single<BaseResponse>

    @POST("api/privatemessages/create_group")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun createGroupChat(@Body body: CreateGroupChatBody): Single<ChatResponse>

    @GET("api/privatemessages/unread")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getUnreadChats(): Single<UnreadChatsResponse>

    /**
     * The caller passes the whole URL. Retrofit resolves a relative one against the base URL and
     * uses an absolute one as it is. The POST has no body.
     */
    @POST
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getChats(@Url url: String): Single<ChatPagedResponse>

    @GET("api/v2.1/chains/users/{chainId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getChatUsers(@Path("chainId") chainId: Long): Single<ChatUserResponse>

    @GET("api/privatemessages/chain_by_id/{chainId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getChat(@Path("chainId") chainId: Long): Single<ChatResponse>

    /**
     * The path placeholder is named chainId but sits in the chain_by_user_id route. The reply is
     * parsed as ChatPagedResponse.
     */
    @GET("api/privatemessages/chain_by_user_id/{chainId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getChatByUserId(@Path("chainId") chainId: Long): Single<ChatPagedResponse>

    /**
     * Same route as getChatByUserId, but here the reply is parsed as a single ChatResponse.
     */
    @GET("api/privatemessages/chain_by_user_id/{userId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getChatByUser(@Path("userId") userId: Long): Single<ChatResponse>

    @GET("api/privatemessages/chain/{chainId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMessagesForChat(@Path("chainId") chainId: Long): Single<MessagePagedResponse>

    /**
     * Mixes a path value with a query value; for example, chainId 12 and messageId 40 give
     * api/v2.1/messages/12?message_id=40.
     */
    @GET("api/v2.1/messages/{chainId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getSearchMessagesForChat(@Path("chainId") chainId: Long, @Query("message_id") messageId: Long): Single<MessagePagedResponse>

    /**
     * As with getChats, the caller supplies the complete URL, including any query string, instead
     * of a fixed route.
     */
    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMessages(@Url url: String): Single<MessagePagedResponse>

    @POST("api/privatemessages/reply")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun sendMessage(@Body sendMessageBody: SendMessageBody): Single<MessageResponse>

    /**
     * Each entry of fileIds becomes its own file_ids query parameter next to the JSON body, so an
     * empty list adds no file_ids parameter at all.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/privatemessages/quote")
    fun quoteMessage(@Body body: QuoteMessageBody, @Query(value = "file_ids") fileIds: List<String>): Single<MessageResponse>

    @PUT("api/privatemessages/messages")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun editMessage(@Body body: EditMessageBody): Single<MessageResponse>

    /**
     * The list is sent as repeated ids parameters; for example, listOf(5L, 7L) gives ?ids=5&ids=7,
     * and an empty list sends none.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/privatemessages/markasread")
    fun markMessageAsRead(@Query(value = "ids") userIds: List<Long>): Single<BaseResponse>

    /**
     * Retrofit URL-encodes term, so spaces and non-Latin text reach the server as encoded query
     * text next to chain_id.
     */
    @GET("api/v2.1/messages/search")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun searchMessage(@Query(value = "chain_id") chatId: Long, @Query(value = "term") term: String): Single<MessagePagedResponse>

    /**
     * Kotlin callers that leave out isBot send is_bot=true. Passing false must be done explicitly.
     */
    @GET("api/privatemessages/active")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getActiveChats(@Query(value = "is_bot") isBot: Boolean = true): Single<ChatPagedResponse>

    /**
     * types is expanded into one types parameter per entry, and page and count are sent as plain
     * numbers; for example, types ["a","b"], page 1 and count 20 give
     * types=a&types=b&page=1&count=20.
     */
    @GET("api/v2.1/chains/attachments")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getAttachmentsForChain(
        @Query("chainId") chainId: Long,
        @Query("types") types: List<String>,
        @Query("page") page: Int,
        @Query("count") count: Int
    ): Single<ChatAttachmentsResponse>

    @DELETE("api/privatemessages/delete/{chainId}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun deleteChain(@Path("chainId") chatId: Long): Single<BaseResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/privatemessages/add_participant")
    fun addParticipant(@Body addParticipantBody: AddParticipantBody): Single<MessageResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/privatemessages/remove_participant")
    fun removeParticipant(@Body removeParticipantBody: RemoveParticipantBody): Single<MessageResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/v2.1/messages/send_forwards")
    fun forwardMessage(@Body forwardMessageBody: ForwardMessageBody): Single<MessageResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/privatemessages/send_sticker_to_chain")
    fun sendSticker(@Body sendStickerBody: SendStickerBody): Single<MessageResponse>

    @GET("api/privatemessages/get_sticker_set_by_id/{id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getStickers(@Path("id") setId: String): Single<StickersResponse>

    @GET("api/privatemessages/get_sticker_sets")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getStickerSets(): Single<StickerSetsResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @PUT("api/v1/chains/settings/editable")
    fun setChatEditable(@Body editableChatBody: EditableChatBody): Single<BaseResponse>

    /**
     * The generic HTTP annotation with hasBody is used because Retrofit's DELETE annotation does
     * not allow a Body parameter, and this endpoint takes its message list as JSON.
     */
    @HTTP(method = "DELETE", path = "api/privatemessages/messages/", hasBody = true)
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun deleteMessages(@Body deleteMessages: DeleteMessagesBody): Single<BaseResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/privatemessages/add_to_chain_admins")
    fun addToChainAdmins(@Body addChainAdminBody: AddChainAdminBody): Single<BaseResponse>

    /**
     * Uses the same hasBody DELETE form as deleteMessages, so the admin to remove travels in the
     * request body rather than the URL.
     */
    @HTTP(method = "DELETE", path = "api/privatemessages/remove_from_chain_admins", hasBody = true)
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun removeFromChainAdmins(@Body removeFromChainAdminsBody: RemoveFromChainAdminsBody): Single<BaseResponse>

    /**
     * The file part keeps the name and headers it was built with, because Retrofit forbids a name
     * on a MultipartBody.Part parameter. The chat id goes out as a separate part named chain_id,
     * produced by the configured converter.
     */
    @Multipart
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/privatemessages/upload_chain_avatar")
    fun uploadChatAvatar(@Part file: MultipartBody.Part, @Part("chain_id") chatId: Long): Single<ChatAvatarResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @POST("api/privatemessages/rename_chain")
    fun renameChat(@Body renameChatBody: RenameChatBody): Single<BaseResponse>

    /**
     * hide is written as is_hide=true or is_hide=false after the id in the path; for example,
     * chatId 9 with hide true gives api/v2.1/chains/users/exit/9?is_hide=true.
     */
    @DELETE("api/v2.1/chains/users/exit/{chain_id}")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun leaveChat(@Path("chain_id") chatId: Long, @Query("is_hide") hide: Boolean): Single<BaseResponse>

    @PUT("api/v2.1/chains/notification")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun setNotificationForChain(@Body setNotificationRequest: SetNotificationRequest): Single<BaseResponse>
}

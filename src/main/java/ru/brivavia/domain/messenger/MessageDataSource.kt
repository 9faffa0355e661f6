/*
 * Declares every chat operation the domain layer can request, each returning an RxJava Single that
 * emits one result or an error. It covers messages, chats, participants, attachments, stickers and
 * admin rights. GetUnreadMessages passes getUnreadChats through unchanged.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Single

import okhttp3.MultipartBody

import ru.brivavia.domain.files.Docs
import ru.brivavia.domain.messenger.message.ActivatedButtonRequest
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.network.requests.SetNotificationRequest
import ru.brivavia.domain.network.requests.chat.AddChainAdminBody
import ru.brivavia.domain.network.requests.chat.MessagesAttachment
import ru.brivavia.domain.network.requests.chat.RemoveFromChainAdminsBody
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.chat.ChatAvatarResponse
import ru.brivavia.domain.network.response.chat.ChatPagedResponse
import ru.brivavia.domain.network.response.chat.ChatResponse
import ru.brivavia.domain.network.response.chat.MessagePagedResponse
import ru.brivavia.domain.network.response.chat.MessageResponse

interface MessageDataSource {
    fun sendActivatedButton(activatedButtonRequest: ActivatedButtonRequest): Single<MessageResponse>

    fun addParticipant(chatId: Long, userIds: List<Long>): Single<MessageResponse>

    fun removeParticipant(chatId: Long, userIds: List<Long>): Single<MessageResponse>

    fun renameChat(chatId: Long, message: String): Single<BaseResponse>

    fun getChat(chainId: Long): Single<ChatResponse>

    fun getChatUsers(chainId: Long): Single<List<ChatUser>>

    fun leaveChat(chatId: Long, hide: Boolean): Single<BaseResponse>

    fun setNotificationForChain(setNotificationRequest: SetNotificationRequest): Single<BaseResponse>

    fun deleteChat(chatId: Long): Single<BaseResponse>

    fun hideChat(chatId: Long): Single<BaseResponse>

    /**
     * Replies by quoting quoteMessageId in chain chainId; fileIds is non-null, so a text-only
     * reply passes an empty list, while payload may be null.
     */
    fun replyMessage(quoteMessageId: Long, chainId: Long, message: String, fileIds: List<String>, payload: String?): Single<MessageModel>

    fun sendMessage(chatId: Long, message: String, fileIds: List<String>, payload: String?): Single<MessageModel>

    fun sendSticker(stickerId: Long, chatId: Long, payload: String?): Single<MessageModel>

    /**
     * Takes a list of ids named userIds and yields only a BaseResponse, not updated messages.
     */
    fun markMessageAsRead(userIds: List<Long>): Single<BaseResponse>

    /**
     * Takes a full URL string instead of a chat id, yet returns the same paged type as
     * getMessagesForChat.
     */
    fun getMessages(url: String): Single<MessagePagedResponse>

    fun getMessagesForChat(chainId: Long): Single<MessagePagedResponse>

    /**
     * Same paged result as getMessagesForChat, with an extra messageId narrowing which page is
     * returned.
     */
    fun getSearchMessagesForChat(chainId: Long, messageId: Long): Single<MessagePagedResponse>

    fun getActiveChats(): Single<ChatPagedResponse>

    /**
     * Like getMessages, this takes a URL string and returns the same paged type as getActiveChats.
     */
    fun getChats(url: String): Single<ChatPagedResponse>

    /**
     * page and count pick the slice; this returns a plain attachment list, while getChatDocs
     * returns Docs for the same arguments.
     */
    fun getAttachments(chainId: Long, types: List<String>, page: Int, count: Int): Single<List<MessagesAttachment>>

    fun getChatDocs(chainId: Long, types: List<String>, page: Int, count: Int): Single<Docs>

    fun getUnreadChats(): Single<List<Long>>

    fun getChatByUser(userId: Long): Single<ChatResponse>

    fun deleteMessages(chatId: Long, messageIds: List<Long>): Single<BaseResponse>

    fun editMessage(messageId: Long, message: String): Single<MessageResponse>

    /**
     * Here payload is required, while text and the forwarded message ids may be null.
     */
    fun forwardMessage(chatId: Long, payload: String, text: String?, forwards: List<Long>?): Single<MessageModel>

    fun setChatEditable(chatId: Long, state: Boolean): Single<BaseResponse>

    /**
     * The avatar is sent as a prepared multipart part, and the response carries avatar data rather
     * than a BaseResponse.
     */
    fun uploadChatAvatar(chatId: Long, file: MultipartBody.Part): Single<ChatAvatarResponse>

    fun searchMessage(chatId: Long, query: String): Single<MessagePagedResponse>

    fun createGroupChat(userIds: List<Long>, payload: String, groupName: String): Single<ChatResponse>

    /**
     * Returns ChatModel, unlike createGroupChat's ChatResponse, and its fileIds may be null,
     * unlike sendMessage's.
     */
    fun createChat(userId: Long, message: String, fileIds: List<String>?): Single<ChatModel>

    fun createChatWithStickerSend(userId: Long, stickerId: Long): Single<ChatModel>

    fun getStickerSets(): Single<List<StickerSet>>

    fun removeFromChainAdmins(removeFromChainAdminsBody: RemoveFromChainAdminsBody): Single<BaseResponse>

    fun addToChainAdmins(addChainAdminBody: AddChainAdminBody): Single<BaseResponse>
}

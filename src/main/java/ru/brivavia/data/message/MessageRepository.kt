/*
 * Implements MessageDataSource on top of one MessagesService instance, turning each chat, message,
 * sticker and attachment call into an RxJava Single that the caller subscribes to. Most methods
 * pass the service's Single through RestApi.prepareRequest and then move subscription to
 * Schedulers.io(), but several skip one or both steps. Some results are narrowed with map to the
 * single field callers need, such as a message, a chat or a list. The send methods require a
 * non-null payload from the caller, while both create-chat-with-user methods generate their own
 * through mobilePayload.
 */
package ru.brivavia.data.message

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MultipartBody
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.MessagesService
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.files.Docs
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.domain.messenger.MessageDataSource
import ru.brivavia.domain.messenger.StickerSet
import ru.brivavia.domain.messenger.message.ActivatedButtonRequest
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.network.requests.SetNotificationRequest
import ru.brivavia.domain.network.requests.chat.AddChainAdminBody
import ru.brivavia.domain.network.requests.chat.AddParticipantBody
import ru.brivavia.domain.network.requests.chat.CreateChatBody
import ru.brivavia.domain.network.requests.chat.CreateChatWithStickerBody
import ru.brivavia.domain.network.requests.chat.CreateGroupChatBody
import ru.brivavia.domain.network.requests.chat.DeleteMessagesBody
import ru.brivavia.domain.network.requests.chat.EditMessageBody
import ru.brivavia.domain.network.requests.chat.EditableChatBody
import ru.brivavia.domain.network.requests.chat.ForwardMessageBody
import ru.brivavia.domain.network.requests.chat.MessagesAttachment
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
import ru.brivavia.domain.network.response.chat.MessagePagedResponse
import ru.brivavia.domain.network.response.chat.MessageResponse

/**
 * Held as one shared instance with an empty injectable constructor, so the service below is built
 * once, when the class is constructed, and reused by every call.
 */
@Singleton
class MessageRepository @Inject constructor() : MessageDataSource {

    /**
     * Every method sends its request through this one service proxy, so changes to how RestApi
     * builds services affect all of them.
     */
    private val messageService = RestApi.createService(MessagesService::class.java)

    /**
     * The url is handed to the service unchanged, so callers can pass any chat-list address they
     * have, including one taken from an earlier response.
     */
    override fun getChats(url: String): Single<ChatPagedResponse> {
        return RestApi.prepareRequest(messageService.getChats(url))
            .subscribeOn(Schedulers.io())
    }

    override fun getChatByUser(userId: Long): Single<ChatResponse> {
        return RestApi.prepareRequest(messageService.getChatByUser(userId))
            .subscribeOn(Schedulers.io())
    }

    override fun getActiveChats(): Single<ChatPagedResponse> {
        return RestApi.prepareRequest(messageService.getActiveChats())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns only response.data, so any paging information the response carries is dropped;
     * getChatDocs uses the same endpoint when that information is needed.
     */
    override fun getAttachments(
        chainId: Long,
        types: List<String>,
        page: Int,
        count: Int
    ): Single<List<MessagesAttachment>> {
        return RestApi.prepareRequest(messageService.getAttachmentsForChain(chainId, types, page, count))
            .map { response -> response.data }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Reuses the attachments endpoint but reshapes the result into Docs. For a page of three
     * attachments it yields three Doc entries, each of type FILE with only the attachment set,
     * plus the loadMoreUrl from response.additional, which is null when additional is absent.
     */
    override fun getChatDocs(
        chainId: Long,
        types: List<String>,
        page: Int,
        count: Int
    ): Single<Docs> {
        return RestApi.prepareRequest(
            messageService.getAttachmentsForChain(
                chainId,
                types,
                page,
                count
            )
        )
            .map { response ->
                Docs(
                    null,
                    response.data.map { attachment ->
                        Doc(
                            DocumentType.FILE,
                            null,
                            attachment.attachment,
                            null
                        )
                    },
                    response.additional?.loadMoreUrl
                )
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * The payload parameter is nullable in the signature, but payload!! means a null value throws
     * NullPointerException here, while the Single is still being built, rather than as an error in
     * the stream.
     */
    override fun sendMessage(
        chatId: Long,
        message: String,
        fileIds: List<String>,
        payload: String?
    ): Single<MessageModel> {
        // No scheduler is set in this method, so the thread the request subscribes on depends on
        // RestApi.prepareRequest or on the caller.
        return RestApi.prepareRequest(
            messageService.sendMessage(
                SendMessageBody(
                    chatId,
                    message,
                    fileIds,
                    payload!!
                )
            )
        )
            .map { response -> response.message }
    }

    /**
     * Unlike sendMessage, the payload must be non-null by type, while text and forwards may be
     * null and go into ForwardMessageBody as given.
     */
    override fun forwardMessage(
        chatId: Long,
        payload: String,
        text: String?,
        forwards: List<Long>?
    ): Single<MessageModel> {
        return RestApi.prepareRequest(messageService.forwardMessage(ForwardMessageBody(chatId, payload, text, forwards)))
            .map { response -> response.message }
    }

    /**
     * The quoted message id, chain, text and payload go into QuoteMessageBody, but fileIds is
     * passed to the service as a separate argument outside that body.
     */
    override fun replyMessage(
        quoteMessageId: Long,
        chainId: Long,
        message: String,
        fileIds: List<String>,
        payload: String?
    ): Single<MessageModel> {
        // The same non-null rule on payload as in sendMessage applies here, enforced by !! at call
        // time.
        return RestApi.prepareRequest(
            messageService.quoteMessage(
                QuoteMessageBody(
                    quoteMessageId,
                    chainId,
                    message,
                    payload!!
                ),
                fileIds
            )
        )
            .map { it.message }
    }

    /**
     * Needs a non-null payload like the other send methods; a null one throws before any request
     * is made.
     */
    override fun sendSticker(stickerId: Long, chatId: Long, payload: String?): Single<MessageModel> {
        return RestApi.prepareRequest(
            messageService.sendSticker(
                SendStickerBody(
                    stickerId,
                    chatId,
                    payload!!
                )
            )
        )
            .map { it.message }
    }

    /**
     * Uses observeOn rather than subscribeOn, so the map and downstream callbacks run on an io
     * thread, while the thread the request subscribes on is not set in this method.
     */
    override fun getStickerSets(): Single<List<StickerSet>> {
        return RestApi.prepareRequest(messageService.getStickerSets())
            .observeOn(Schedulers.io())
            .map { response -> response.stickerSets }
    }

    /**
     * Each call builds a fresh UUID payload through mobilePayload, so two calls with the same
     * arguments never share a payload. The body takes message before userId, and fileIds may be
     * null.
     */
    override fun createChat(userId: Long, message: String, fileIds: List<String>?): Single<ChatModel> {
        return RestApi.prepareRequest(
            messageService.createChat(
                CreateChatBody(
                    message,
                    userId,
                    fileIds,
                    mobilePayload()
                )
            )
        )
            .subscribeOn(Schedulers.io())
            .map { it.chat }
    }

    /**
     * Also generates its own payload, but sets no scheduler, unlike createChat.
     */
    override fun createChatWithStickerSend(userId: Long, stickerId: Long): Single<ChatModel> {
        return RestApi.prepareRequest(
            messageService.createChatWithStickerSend(
                CreateChatWithStickerBody(
                    userId,
                    stickerId,
                    mobilePayload()
                )
            )
        )
            .map { it.chat }
    }


    /**
     * Unwraps response.data into a plain list of Long values.
     */
    override fun getUnreadChats(): Single<List<Long>> {
        return RestApi.prepareRequest(messageService.getUnreadChats())
            .map { it.data }
    }

    /**
     * Returns the service's Single directly, with no RestApi.prepareRequest step and no scheduler,
     * so it subscribes on the caller's thread.
     */
    override fun setNotificationForChain(setNotificationRequest: SetNotificationRequest): Single<BaseResponse> =
        messageService.setNotificationForChain(setNotificationRequest)

    /**
     * Skips RestApi.prepareRequest but still subscribes on io.
     */
    override fun addToChainAdmins(addChainAdminBody: AddChainAdminBody): Single<BaseResponse> {
        return messageService.addToChainAdmins(addChainAdminBody)
            .subscribeOn(Schedulers.io())
    }

    override fun removeFromChainAdmins(removeFromChainAdminsBody: RemoveFromChainAdminsBody): Single<BaseResponse> {
        return messageService.removeFromChainAdmins(removeFromChainAdminsBody)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Skips RestApi.prepareRequest, unlike removeParticipant, so any handling that prepareRequest
     * adds does not apply to this call.
     */
    override fun addParticipant(chatId: Long, userIds: List<Long>): Single<MessageResponse> {
        return messageService.addParticipant(AddParticipantBody(chatId, userIds))
            .subscribeOn(Schedulers.io())
    }

    override fun removeParticipant(chatId: Long, userIds: List<Long>): Single<MessageResponse> {
        return RestApi.prepareRequest(messageService.removeParticipant(RemoveParticipantBody(chatId, userIds)))
            .subscribeOn(Schedulers.io())
    }

    override fun deleteChat(chatId: Long): Single<BaseResponse> {
        return RestApi.prepareRequest(messageService.deleteChain(chatId))
            .subscribeOn(Schedulers.io())
    }

    /**
     * The hide flag is forwarded to the service together with the chat id.
     */
    override fun leaveChat(chatId: Long, hide: Boolean): Single<BaseResponse> {
        return RestApi.prepareRequest(messageService.leaveChat(chatId, hide))
            .subscribeOn(Schedulers.io())
    }

    override fun hideChat(chatId: Long): Single<BaseResponse> {
        return RestApi.prepareRequest(messageService.hideChat(chatId))
            .subscribeOn(Schedulers.io())
    }

    override fun getMessagesForChat(chainId: Long): Single<MessagePagedResponse> {
        return RestApi.prepareRequest(messageService.getMessagesForChat(chainId))
            .subscribeOn(Schedulers.io())
    }

    /**
     * The messageId is sent along with the chain id, so the page returned is chosen in relation to
     * that message.
     */
    override fun getSearchMessagesForChat(chainId: Long, messageId: Long): Single<MessagePagedResponse> {
        return RestApi.prepareRequest(messageService.getSearchMessagesForChat(chainId, messageId))
            .subscribeOn(Schedulers.io())
    }

    override fun getMessages(url: String): Single<MessagePagedResponse> {
        return RestApi.prepareRequest(messageService.getMessages(url))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Like setNotificationForChain, it returns the raw service Single with no prepareRequest step
     * and no scheduler.
     */
    override fun markMessageAsRead(userIds: List<Long>): Single<BaseResponse> =
        messageService.markMessageAsRead(userIds)

    override fun editMessage(messageId: Long, message: String): Single<MessageResponse> {
        return RestApi.prepareRequest(messageService.editMessage(EditMessageBody(messageId, message)))
            .subscribeOn(Schedulers.io())
    }

    /**
     * subscribeOn sets the thread for the whole chain, so the map to chatUsers also runs on io
     * even though it comes after it.
     */
    override fun getChatUsers(chainId: Long): Single<List<ChatUser>> {
        return RestApi.prepareRequest(messageService.getChatUsers(chainId))
            .subscribeOn(Schedulers.io())
            .map { response -> response.chatUsers }

    }

    /**
     * Calls the service directly without RestApi.prepareRequest, subscribing on io.
     */
    override fun getChat(chainId: Long): Single<ChatResponse> {
        return messageService.getChat(chainId).subscribeOn(Schedulers.io())
    }

    /**
     * Also skips RestApi.prepareRequest and hands back the service's MessageResponse as is.
     */
    override fun sendActivatedButton(activatedButtonRequest: ActivatedButtonRequest): Single<MessageResponse> {
        return messageService.sendActivatedButton(activatedButtonRequest).subscribeOn(Schedulers.io())
    }

    override fun deleteMessages(chatId: Long, messageIds: List<Long>): Single<BaseResponse> {
        return RestApi.prepareRequest(messageService.deleteMessages(DeleteMessagesBody(chatId, messageIds))).subscribeOn(
            Schedulers.io())
    }

    /**
     * EditableChatBody takes the state first and the chat id second, the reverse of this method's
     * parameter order.
     */
    override fun setChatEditable(chatId: Long, state: Boolean): Single<BaseResponse> {
        return RestApi.prepareRequest(messageService.setChatEditable(EditableChatBody(state, chatId))).subscribeOn(
            Schedulers.io())
    }

    /**
     * The service takes the multipart file before the chat id, the reverse of this method's
     * parameter order.
     */
    override fun uploadChatAvatar(chatId: Long, file: MultipartBody.Part): Single<ChatAvatarResponse> {
        return RestApi.prepareRequest(messageService.uploadChatAvatar(file, chatId)).subscribeOn(
            Schedulers.io())
    }

    /**
     * Unlike createChat, the payload comes from the caller here and is not generated by
     * mobilePayload.
     */
    override fun createGroupChat(
        userIds: List<Long>,
        payload: String,
        groupName: String
    ): Single<ChatResponse> {
        return RestApi.prepareRequest(
            messageService.createGroupChat(
                CreateGroupChatBody(
                    userIds,
                    payload,
                    groupName
                )
            )
        )
            .subscribeOn(Schedulers.io())
    }

    /**
     * The new name travels in the message parameter and is placed before the chat id in
     * RenameChatBody.
     */
    override fun renameChat(chatId: Long, message: String): Single<BaseResponse> {
        return RestApi.prepareRequest(messageService.renameChat(RenameChatBody(message, chatId))).subscribeOn(
            Schedulers.io())
    }

    override fun searchMessage(chatId: Long, query: String): Single<MessagePagedResponse> {
        return RestApi.prepareRequest(messageService.searchMessage(chatId, query)).subscribeOn(
            Schedulers.io())
    }

    /**
     * Returns the canonical string form of a random UUID, 36 characters in 8-4-4-4-12 hex groups,
     * and gives a different value on each call.
     */
    private fun mobilePayload(): String = UUID.randomUUID().toString()
}

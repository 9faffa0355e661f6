/*
 * Holds one chat message as Gson decodes it from server JSON, with wire field names mapped through
 * SerializedName and quoted or forwarded messages nested as the same type. Read-only properties
 * classify the message by messageType so callers can choose a layout. createdAt turns the server
 * timestamp string into a number on first read and caches it. Equality and hashing use only id,
 * and toString and fromString convert to and from JSON with a fresh Gson on each call.
 */
package ru.brivavia.domain.messenger.message

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

import ru.brivavia.domain.messenger.Sticker

/**
 * Text is transient, so Gson and Java serialization both skip it, and it comes back null after
 * fromString.
 */
data class MessageModel(
    var id: Long = 0,
    @SerializedName("chain_id") var chatId: Long = 0,
    @SerializedName("created_at_millis") var createdAtMillis: Long = 0,
    @SerializedName("created_at") private var createdAtString: String? = null,
    var status: ReadStatusEnum? = null,
    @SerializedName("author_id") var authorId: Long = 0,
    @SerializedName("body_html") var message: String? = null,
    @SerializedName("attached_files") var files: MessageFiles? = null,
    @SerializedName("author_full_name") var authorFullName: String? = null,
    @SerializedName("author_avatar_url") var authorAvatarUrl: String? = null,
    @SerializedName("buttons_container") var buttonsContainer: ButtonsContainer? = null,
    @SerializedName("author_alias") var authorAlias: String? = null,
    var payload: String? = null,
    @SerializedName("updated_at") var updatedAt: String? = null,
    @SerializedName("message_type") var messageType: MessageTypeEnum? = null,
    @Transient var text: String? = null,
    @SerializedName("original_message") var originalMessage: MessageModel? = null,
    @SerializedName("forward_messages") var forwardMessages: ArrayList<MessageModel>? = null,
    var sticker: Sticker? = null
) : Serializable {
    /**
     * Declared outside the constructor, so copy() and the component functions do not carry it and
     * it starts at false.
     */
    var isSearchMessage: Boolean = false

    /**
     * A message is outgoing only when its author id equals the given user id, and every other
     * message is incoming.
     */
    fun getDirection(selfId: Long): DirectionEnum {
        return if (selfId == authorId)
            DirectionEnum.OUTGOING
        else
            DirectionEnum.INCOMING
    }

    // Lazily parsed from the server timestamp when no explicit value was provided
    val createdAt: Long
        get() {
            // Zero means the value is not resolved yet, and the parsed value is written back so
            // later reads skip parsing.
            if (createdAtMillis == 0L) {
                createdAtMillis =
                    ZonedDateTime.parse(createdAtString).withZoneSameInstant(ZoneId.systemDefault())
                        .toEpochSecond()
            }

            return createdAtMillis
        }

    val isUpdated: Boolean?
        get() = updatedAt != null

    val isMeRemovedMessageType: Boolean
        get() = messageType == MessageTypeEnum.SELF_REMOVE || messageType == MessageTypeEnum.REMOVE_YOU

    /**
     * Sticker and service event types such as ADD_PARTICIPANT or TITLE_UPDATE are left out.
     */
    val isBubbleMessage: Boolean
        get() = messageType == MessageTypeEnum.MESSAGE || messageType == MessageTypeEnum.FORWARD
                || messageType == MessageTypeEnum.QUOTE || messageType == MessageTypeEnum.BUTTONS
                || messageType == MessageTypeEnum.FILE_VIDEO || messageType == MessageTypeEnum.FILE_IMAGE
                || messageType == MessageTypeEnum.FILE_DOCUMENT

    /**
     * Quotes and forwards count as text, as well as plain messages.
     */
    val isTextMessage: Boolean
        get() = messageType == MessageTypeEnum.MESSAGE || isForwardMessage || isReplyMessage

    val isStickerMessage: Boolean
        get() = messageType == MessageTypeEnum.STICKER && sticker != null

    val isForwardMessage: Boolean
        get() = messageType == MessageTypeEnum.FORWARD

    val isImageMessage: Boolean
        get() = messageType == MessageTypeEnum.FILE_IMAGE

    val isVideoMessage: Boolean
        get() = messageType == MessageTypeEnum.FILE_VIDEO

    val isDocumentMessage: Boolean
        get() = messageType == MessageTypeEnum.FILE_DOCUMENT

    val isReplyMessage: Boolean
        get() = messageType == MessageTypeEnum.QUOTE

    /**
     * Only id takes part, matching equals, so two copies of one message with different content
     * collapse to one entry in a set or map.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is MessageModel && other.id == this.id
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {
        fun fromString(text: String): MessageModel {
            return Gson().fromJson(text, MessageModel::class.java)
        }
    }
}

/*
 * Flattens a MessageModel into a last-message record with snake_case JSON names, keeping the
 * creation time as ISO text.
 */
package ru.brivavia.domain.messenger

import com.google.gson.annotations.SerializedName

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.domain.messenger.message.MessageTypeEnum
import ru.brivavia.domain.messenger.message.ReadStatusEnum

data class LastChatMessage(val message: MessageModel) {
    /**
     * id comes from the author's id; messageId holds the message's own id.
     */
    var id: Long = message.authorId
    @SerializedName("message_id") var messageId: Long = message.id
    var text: String = message.message.toString()
    /**
     * Epoch seconds become UTC ISO text, e.g. 60 gives 1970-01-01T00:01:00Z.
     */
    @SerializedName("created_at") var createdAt: String = Instant.ofEpochSecond(message.createdAt).toString()
    @SerializedName("read_status") var readStatus: ReadStatusEnum? = message.status
    @SerializedName("message_type") var messageType: MessageTypeEnum? = message.messageType

    /**
     * Parsing that text and shifting zones keeps the instant, so the original epoch seconds come
     * back.
     */
    fun getBasedCreatedAt(): Long {
        return ZonedDateTime.parse(createdAt).withZoneSameInstant(ZoneId.systemDefault()).toEpochSecond()
    }
}

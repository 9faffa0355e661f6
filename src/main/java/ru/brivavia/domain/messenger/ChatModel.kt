package ru.brivavia.domain.messenger

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import ru.brivavia.domain.network.response.chat.ChatSettingsResponse

data class ChatModel(
    @SerializedName(value = "chain_id")
    var id: Long = 0,
    var title: String? = null,
    @SerializedName(value = "chain_avatar_large")
    var photo: String? = null,
    @SerializedName(value = "unread_messages_count")
    var unreadMessagesCount: Int = 0,
    @SerializedName(value = "admin_list")
    var adminsList: ArrayList<Long> = ArrayList(),
    @SerializedName(value = "is_in_chain")
    var isInChain: Boolean = false,
    @SerializedName(value = "is_group_chain")
    private var isGroupChain: Boolean = false,
    @SerializedName(value = "is_favorite")
    var isFavorite: Boolean = false,
    var muted: Boolean = false,
    @SerializedName(value = "users")
    var users: ArrayList<ChatUser> = ArrayList(),
    @SerializedName(value = "last_message")
    var lastMessage: LastChatMessage? = null,
    @SerializedName(value = "user_presence_status")
    val userPresenceStatus: String? = null,
    @SerializedName(value = "user_presence_status_icon")
    val userPresenceStatusIcon: String? = null,
    @SerializedName("settings")
    var settings: ChatSettingsResponse? = null
) {

    /**
     * These body properties stay out of copy() and componentN(), but Gson still writes them in
     * toString().
     */
    var isInActionMode: Boolean = false

    var isLastMessageDeleted: Boolean = false

    var isChatDeleted: Boolean = false

    var isTyping: Boolean = false

    var typingPersons: ArrayList<String> = ArrayList()

    /**
     * A chat counts as one-to-one whenever is_group_chain is false, which is also the case when
     * the key is absent from the JSON.
     */
    val isOneToOne: Boolean
        get() = !isGroupChain

    companion object {

        /**
         * This parses the JSON that toString() produces.
         */
        fun fromString(thing: String): ChatModel {
            return Gson().fromJson(thing, ChatModel::class.java)
        }
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    fun increaseUnreadMessagesCount() {
        unreadMessagesCount++
    }

    /**
     * Equality uses only the chat id, so chats with the same id match even if other fields differ.
     */
    override fun equals(other: Any?): Boolean {
        return other is ChatModel && other.id == id
    }

    /**
     * Marking the chat as read resets the counter to zero.
     */
    fun setIsRead() {
        this.unreadMessagesCount = 0
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (photo?.hashCode() ?: 0)
        return result
    }
}

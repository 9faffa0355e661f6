/*
 * Carries a typing indicator for one user in one chat and converts it to and from JSON through a
 * single shared Gson. The keys user_id, chain_id and typing map to userId, chatId and isTyping.
 */
package ru.brivavia.domain.messenger

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class GetTypingModel(
    @SerializedName("user_id")
    val userId: Long,
    @SerializedName("chain_id")
    val chatId: Long,
    @SerializedName("typing")
    val isTyping: Boolean,
    val name: String
) {
    override fun toString(): String {
        return gson.toJson(this)
    }

    companion object {
        val gson = Gson()

        fun fromString(thing: String): GetTypingModel {
            return gson.fromJson(thing, GetTypingModel::class.java)
        }
    }
}

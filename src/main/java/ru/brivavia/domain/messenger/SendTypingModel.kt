/*
 * Represents a typing event for a user in a chain, converting to and from JSON through one shared
 * Gson instance. toString writes the SerializedName keys and fromString reads them back.
 */
package ru.brivavia.domain.messenger

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SendTypingModel(

    @SerializedName("user_id")
    val userId: Long,

    @SerializedName("chain_id")
    val chainId: Long,

    @SerializedName("typing")
    val isTyping: Boolean
) {

    override fun toString(): String {
        return gson.toJson(this)
    }

    companion object {

        val gson = Gson()

        // Parses a typing event from its JSON form
        fun fromString(thing: String): SendTypingModel {
            return gson.fromJson(thing, SendTypingModel::class.java)
        }
    }
}

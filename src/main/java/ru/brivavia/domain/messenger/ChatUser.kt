/*
 * Models a chat participant read from JSON with Gson, where the annotated fields map snake_case
 * keys to camelCase properties. fromString parses JSON, and toString writes the object back as
 * JSON. Equality and hashing use only the id, so two users with the same id match in sets and maps
 * even when their other fields differ.
 */
package ru.brivavia.domain.messenger

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ChatUser(
    val id: Long,
    val login: String = "",
    val position: String?,
    val created_at: String,
    val url: String?,
    @SerializedName("full_name")
    val fullName: String = "",
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("web_url")
    val webUrl: String?,
    @SerializedName("thumbnail_url")
    val urlPhoto: String?,
    @SerializedName("thumbnail_x2_url")
    val urlPhotoX2: String?,
    @SerializedName("photo_large_url")
    val photoLargeUrl: String?,
    @SerializedName("main_alias")
    val mainAlias: String?,

    var isAdmin: Boolean = false

) {

    /**
     * Uses the double-size thumbnail when present and falls back to the single-size one, so it is
     * null only when both are null.
     */
    val avatarUrl: String?
        get() = urlPhotoX2 ?: urlPhoto

    var isSelected = false

    var photolayerUrl: String? = null

    /**
     * Returns the text before the first space, so "Ann Lee" gives "Ann", and an empty fullName
     * gives "".
     */
    val firstName: String
        get() = fullName.split(" ")[0]

    companion object {

        fun fromString(thing: String): ChatUser {
            return Gson().fromJson(thing, ChatUser::class.java)
        }

    }

    override fun toString(): String {
         return Gson().toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        return other is ChatUser && other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}

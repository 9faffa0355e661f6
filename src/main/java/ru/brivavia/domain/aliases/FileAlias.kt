/*
 * Gson-mapped file returned by the alias lookup. Its helpers classify it by lower-casing its type
 * and matching it against Attachment's IMAGE, VIDEO and MUSIC collections.
 */
package ru.brivavia.domain.aliases

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.util.Locale

import ru.brivavia.domain.publications.Attachment

data class FileAlias(
        @SerializedName("file_id") val file_id: Long,
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String = "",
        @SerializedName("type") val type: String,
        @SerializedName("url") val url: String,
        @SerializedName("auth_token") val token: String?
) {

    fun isImageType(): Boolean {
        return Attachment.IMAGE.contains(type.toLowerCase(Locale.getDefault()))
    }

    fun isMediaType(): Boolean {
        return Attachment.VIDEO.contains(type.toLowerCase(Locale.getDefault())) || Attachment.MUSIC.contains(type.toLowerCase(Locale.getDefault()))
    }

    override fun toString(): String {
        // Serializes every field, token included, so the token must be nulled out before logging.
        return Gson().toJson(this)
    }
}

/*
 * Holds one user's profile with nested reputation, personal info, contacts, badges and edit
 * permissions, and converts it to and from JSON with Gson. toString and fromJson form a round trip
 * through the same field names. Most JSON keys are the Kotlin property names as written,
 * snake_case ones included; only Badge.imageUrl is renamed.
 */
package ru.brivavia.domain.users

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.threeten.bp.LocalDate
import ru.brivavia.domain.Image

/**
 * A user as the app keeps it. It travels between screens and apps as its toString() JSON, which
 * fromJson reads back.
 */
data class User(
    val id: Long,
    val login: String?,
    val isActive: Boolean,
    val avatar: Image?,
    val fullName: String,
    val displayedName: String?,
    val mainAlias: String?,
    val birthday: LocalDate?,
    val reputation: Reputation,
    val info: Info,
    val contacts: Contacts,
    val badges: List<Badge>,
    val editSettings: EditSettings,
    val isFollowedByCurrentUser: Boolean,
    val default_feed_type: String?,
    val canUploadVideo: Boolean?,
    val photo: String?,
    val photoX2: String?,
    val photolayerUrl: String?,
    val presenceStatus: String?,
    val presenceStatusIcon: String?
) {

    /**
     * Both values are nullable, so a profile without reputation data still parses.
     */
    class Reputation(val points: Int?, val level: Int?)

    class Info(
        val about_me: String?,
        val education: String?,
        val hobby: String?,
        val workExperience: String?,
        val subdivision: String?,
        val roomLocation: String?,
        val position: String?,
        val region: String?
    )

    class Contacts(
        val email: String?,
        val telegram: String?,
        val facebook: String?,
        val vkontakte: String?,
        val linkedin: String?,
        val phone_mobile: String?,
        val phone_work: String?,
        val skype: String?,
        val twitter: String?
    )

    /**
     * Only this field is renamed: the JSON key is image_url, while every other key matches its
     * property name.
     */
    class Badge(val id: Long, val count: Int, @SerializedName("image_url") val imageUrl: String?)

    class EditSettings(val allow_to_edit_fields: List<String>, val disallow_to_edit_fields: List<String>)

    /**
     * Any string interpolation or log of a User prints this full JSON, not the usual data class
     * form.
     */
    override fun toString(): String = Gson().toJson(this)

    companion object {
        /**
         * Gson fills the fields by reflection instead of calling the constructor, so a key absent
         * from the JSON leaves that field at null, false or zero whatever its declared type.
         */
        fun fromJson(json: String): User = Gson().fromJson(json, User::class.java)
    }
}

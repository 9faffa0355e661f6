/*
 * Full user profile reply. A User holds profile text fields, photos in several sizes, Contacts and
 * an optional Badge list. Which profile fields the user may edit comes as lists of field names.
 * UserResponse.User is also the user shape in group participant, added-participant and search
 * replies, so changing it affects all of them.
 */
package ru.brivavia.domain.network.response.user

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * The required User fields are id, login, created_at, full_name, is_active, contacts and
 * is_followed_by_current_user. Most properties use snake_case JSON keys as their names, while
 * photoX2, photolayerUrl and the two presence fields map through SerializedName.
 */
class UserResponse(val user: User) : BaseResponse() {

    /**
     * Property names are the server's keys, except where a SerializedName says otherwise.
     */
    class User(
        val id: Long,
        val login: String,
        val position: String?,
        val created_at: String,
        val url: String?,
        val web_url: String?,
        val full_name: String,
        val full_name_short: String?,
        val main_alias: String?,
        val is_active: Boolean,
        val photo: String?,
        @SerializedName("photo_x2")
        val photoX2: String?,
        val photo_large_url: String?,
        val thumbnail_url: String?,
        val thumbnail_x2_url: String?,
        @SerializedName("photolayer_url")
        val photolayerUrl: String?,
        val birth_date: String?,
        val exp_points: Int?,
        val exp_level: Int?,
        val about_me: String?,
        val education: String?,
        val hobby: String?,
        val work_experience: String?,
        val subdivision_title: String?,
        val room_location: String?,
        val region: String?,
        val contacts: Contacts,
        val badges: List<Badge>?,
        val allow_to_edit_fields: List<String>?,
        val disallow_to_edit_fields: List<String>?,
        val is_followed_by_current_user: Boolean,
        val default_feed_type: String?,
        val can_upload_video: Boolean?,
        @SerializedName("presence_status")
        val presenceStatus: String?,
        @SerializedName("presence_status_icon")
        val presenceStatusIcon: String?
    )

    /**
     * Contact channels, each an optional string, with mobile and work phones held in separate
     * fields.
     */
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
     * A badge entry with an id, an Int count and an optional icon URL.
     */
    class Badge(val id: Long, val count: Int, val icon: String?)
}

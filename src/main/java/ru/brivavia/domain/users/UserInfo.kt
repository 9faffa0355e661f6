package ru.brivavia.domain.users

import com.google.gson.annotations.SerializedName

/**
 * The current user's publishing rights.
 */
class UserInfo(
    @SerializedName("create_announcements_allowed")
    val createAnnouncementsAllowed: Boolean?,
    @SerializedName("can_publish_announcements_to_least_one_group")
    val canPublishAnnouncementsToLeastOneGroup: Boolean?,
    @SerializedName("can_publish_to_least_one_group")
    val canPublishToLeastOneGroup: Boolean?
)

/*
 * Response listing groups, where each Group carries its addresses, photo URLs, current-user
 * permission flags and optional Stats counts.
 */
package ru.brivavia.domain.network.response.group

import com.google.gson.annotations.SerializedName

import ru.brivavia.domain.network.response.BaseResponse

/**
 * Group fields are named after their JSON keys, except createdAt.
 */
class GroupsResponse(
    val groups: List<Group>
) : BaseResponse() {

    /**
     * The required fields are id, title and the three Boolean flags, and every other field may be
     * absent. photo_file_url comes as default, large and original variants, and only createdAt is
     * renamed through SerializedName.
     */
    class Group(
        val id: Long,
        @SerializedName("created_at")
        val createdAt: String?,
        val web_url: String?,
        val url: String?,
        val main_alias: String?,
        val title: String,
        val description: String?,
        val type: String?,
        val created_by_user_id: Long?,
        val photo_file_url: String?,
        val photo_file_url_large: String?,
        val photo_file_url_original: String?,
        val is_joined_by_current_user: Boolean,
        val only_group_admin_can_create_posts: Boolean,
        val current_user_can_publish_announcements: Boolean,
        val stats: Stats?
    )

    /**
     * Member and message counts, each of which may be null.
     */
    class Stats(
        val members: Int?,
        val messages: Int?
    )
}

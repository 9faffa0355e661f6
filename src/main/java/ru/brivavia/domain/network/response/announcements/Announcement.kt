package ru.brivavia.domain.network.response.announcements

import com.google.gson.annotations.SerializedName

/**
 * A story: an announcement shown full screen. alreadyLiked changes locally when the user likes it.
 */
class Announcement(
    val id: Long,
    val title: String?,
    val text: String,
    @SerializedName("large_url")
    val largeUrl: String?,
    @SerializedName("is_viewed")
    val isViewed: Boolean,
    @SerializedName("already_liked")
    var alreadyLiked: Boolean,
    @SerializedName("likes_count")
    val likesCount: Int,
    @SerializedName("comments_count")
    val commentsCount: Int,
    @SerializedName("views_count")
    val viewsCount: Int
)

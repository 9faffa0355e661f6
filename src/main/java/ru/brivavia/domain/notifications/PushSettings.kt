package ru.brivavia.domain.notifications

import com.google.gson.annotations.SerializedName

/**
 * Which events send a push to this user.
 */
data class PushSettings(
        @SerializedName("post_reply") val postReply: Boolean,
        @SerializedName("commented_post") val commentedPost: Boolean,
        @SerializedName("comment_like") val commentLike: Boolean,
        @SerializedName("post_like") val postLike: Boolean,
        @SerializedName("comment_helpful") val commentHelpful: Boolean,
        @SerializedName("comment_mentioned") val commentMentioned: Boolean,
        @SerializedName("post_mentioned") val postMentioned: Boolean,
        @SerializedName("add_to_group") val addToGroup: Boolean,
        @SerializedName("invite_to_group") val inviteToGroup: Boolean,
        @SerializedName("new_follower") val newFollower: Boolean
)

/*
 * Gson model of a user's email subscriptions, mapped to JSON through the snake_case names in its
 * annotations. The subscribe flags are vars, while userId, activityType and the group list
 * reference are vals. So between load and save only the switches can change.
 */
package ru.brivavia.domain.settings.email

import com.google.gson.annotations.SerializedName

/**
 * The email subscriptions of one user: fixed categories, then one switch per group. The flags
 * are changed in place before the whole object is sent back.
 */
class AllEmailSettings(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("activity_type") val activityType: String?,
    @SerializedName("subscribe_mention_me_in_message") var subscribeMentionMeInMessage: Boolean,
    @SerializedName("subscribe_receive_replies") var subscribeReceiveReplies: Boolean,
    @SerializedName("subscribe_receive_private_message") var subscribeReceivePrivateMessage: Boolean,
    @SerializedName("subscribe_invited_to_group") var subscribeInvitedToGroup: Boolean,
    @SerializedName("subscribe_get_new_followers") var subscribeGetNewFollowers: Boolean,
    @SerializedName("subscribe_new_message_in_my_followers") var subscribeNewMessageInMyFollowers: Boolean,
    @SerializedName("subscribe_new_message_in_all_site") var subscribeNewMessageInAllSite: Boolean,
    @SerializedName("subscribe_liked_posted_message") var subscribeLikedPostedMessage: Boolean,
    @SerializedName("group_notifications") val groupNotifications: List<GroupNotification>
) {
    /**
     * groupId and groupName are fixed; only subscribeNewMessage can be toggled.
     */
    class GroupNotification(
        @SerializedName("group_id") val groupId: Long,
        @SerializedName("group_name") val groupName: String,
        @SerializedName("subscribe_new_message") var subscribeNewMessage: Boolean
    )
}

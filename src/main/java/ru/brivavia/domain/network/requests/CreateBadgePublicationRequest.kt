/*
 * Body for a post awarding badgeId; the recipients' ids go as one string, not a list.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class CreateBadgePublicationRequest(
    @SerializedName("badge_id")
    val badgeId: Long,
    val text: String,
    @SerializedName("assign_to_user_ids")
    val assignToUserIds: String
)

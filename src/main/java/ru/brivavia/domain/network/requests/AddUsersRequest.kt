/*
 * Request body that adds the listed users to group groupId.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class AddUsersRequest(
    @SerializedName("group_id")
    val groupId: Long,
    @SerializedName("user_ids")
    val userIds: List<Long>
)

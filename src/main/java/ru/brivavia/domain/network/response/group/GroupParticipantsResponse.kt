package ru.brivavia.domain.network.response.group

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.user.UserResponse

/**
 * A page of group members; a null loadMoreUrl means the last page.
 */
class GroupParticipantsResponse(
    val users: List<UserResponse.User>,
    @SerializedName("load_more_url")
    val loadMoreUrl: String?
) : BaseResponse()

package ru.brivavia.domain.network.response

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.user.UserResponse

/**
 * A page of users; a null loadMoreUrl means the last page.
 */
class ListUsersResponse(
    val users: List<UserResponse.User>,
    @SerializedName("has_more")
    val hasMore: Boolean = false,
    @SerializedName("load_more_url")
    val loadMoreUrl: String? = null
) : BaseResponse()

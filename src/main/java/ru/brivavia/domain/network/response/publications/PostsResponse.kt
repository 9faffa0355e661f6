package ru.brivavia.domain.network.response.publications

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * One page of posts; loadMoreUrl is null on the last page.
 */
class PostsResponse(
    val posts: List<PostResponse>,
    @SerializedName("load_more_url")
    val loadMoreUrl: String?
) : BaseResponse()

package ru.brivavia.domain.network.response.publications

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * One page of an option's voters; loadMoreUrl is null on the last page.
 */
class VotingDetailsResponse(
    val data: List<PostResponse.ShortUserInfo>,
    @SerializedName("load_more_url")
    val loadMoreUrl: String?
) : BaseResponse()

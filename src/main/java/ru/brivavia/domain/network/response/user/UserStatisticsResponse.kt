/*
 * Gson response body that exposes the server's user_statistics object as a UserStatistics, on top
 * of BaseResponse.
 */
package ru.brivavia.domain.network.response.user

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

class UserStatisticsResponse(
    @SerializedName("user_statistics")
    val userStatistics: UserStatistics
) : BaseResponse()

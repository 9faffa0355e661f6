/*
 * Reports whether an invitation run is still in progress, read from in_progress.
 */
package ru.brivavia.domain.network.response.group

import com.google.gson.annotations.SerializedName

import ru.brivavia.domain.network.response.BaseResponse

class InvitationProgressResponse(
    @SerializedName("in_progress")
    val inProgress: Boolean
) : BaseResponse()

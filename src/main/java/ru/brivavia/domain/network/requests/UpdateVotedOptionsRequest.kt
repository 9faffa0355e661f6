package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

/**
 * The indexes of every option the user has chosen; an empty list withdraws the vote.
 */
class UpdateVotedOptionsRequest(
    @SerializedName("message_id")
    val id: Long,
    @SerializedName("voted_options")
    val votedOptions: List<Int>
)

package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

/**
 * A null id removes the photolayer.
 */
class SetPhotolayerRequest(
    @SerializedName("photolayer_id")
    val id: String?
)

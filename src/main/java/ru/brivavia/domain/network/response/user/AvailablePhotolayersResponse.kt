/*
 * Response listing available Photolayer entries, read from the photo_layers JSON key through
 * SerializedName.
 */
package ru.brivavia.domain.network.response.user

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.Photolayer

class AvailablePhotolayersResponse(
    @SerializedName("photo_layers")
    val photoLayers: List<Photolayer>
) : BaseResponse()

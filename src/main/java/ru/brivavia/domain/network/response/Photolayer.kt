package ru.brivavia.domain.network.response

import com.google.gson.annotations.SerializedName

/**
 * A frame drawn over the avatar. isActive is set by the screen, not by the server.
 */
class Photolayer(
    val id: String?,
    @SerializedName("image_url")
    val imageUrl: String?
) {
    var isActive: Boolean = false
}

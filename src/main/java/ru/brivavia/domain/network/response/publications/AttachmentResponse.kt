/*
 * An attached file in which id, name, type and size are always present.
 */
package ru.brivavia.domain.network.response.publications

import com.google.gson.annotations.SerializedName

/**
 * url, image, videoPreview, providerType and authToken may be null, and both previews use the
 * four-size ImageResponse shape.
 */
class AttachmentResponse(
    val id: String,
    val url: String?,
    val name: String,
    val type: String,
    val size: Long,
    val image: ImageResponse?,
    @SerializedName("video_preview")
    val videoPreview: ImageResponse?,
    @SerializedName("provider_type")
    val providerType: String?,
    @SerializedName("auth_token")
    val authToken: String?
)

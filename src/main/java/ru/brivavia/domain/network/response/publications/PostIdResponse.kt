/*
 * Carries the id of a publication, read from the publication_id key.
 */
package ru.brivavia.domain.network.response.publications

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

class PostIdResponse(
    @SerializedName("publication_id")
    val publicationId: Long
) : BaseResponse()

package ru.brivavia.data.files

import ru.brivavia.domain.network.response.BaseResponse

/**
 * url is a short-lived link to the file that needs no token.
 */
class TempLinkResponse(
    val url: String
) : BaseResponse()

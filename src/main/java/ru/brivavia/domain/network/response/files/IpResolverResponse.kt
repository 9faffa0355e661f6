package ru.brivavia.domain.network.response.files

import ru.brivavia.domain.network.response.BaseResponse

/**
 * data is the URL of the service that answers with the caller's IP address.
 */
class IpResolverResponse(
    val data: String
) : BaseResponse()

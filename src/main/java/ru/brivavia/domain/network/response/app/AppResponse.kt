/*
 * Response body whose data field holds a single App object.
 */
package ru.brivavia.domain.network.response.app

import ru.brivavia.domain.network.response.BaseResponse

class AppResponse(
    val data: App
) : BaseResponse()

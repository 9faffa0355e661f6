/*
 * Response that wraps one group in the GroupsResponse.Group shape.
 */
package ru.brivavia.domain.network.response.group

import ru.brivavia.domain.network.response.BaseResponse

class GroupResponse(
    val group: GroupsResponse.Group
) : BaseResponse()

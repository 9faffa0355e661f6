/*
 * Result of adding users to a group, holding the users added directly and the users invited.
 */
package ru.brivavia.domain.network.response.group

import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.user.UserResponse

/**
 * Property names match the JSON keys directly, and either list may be null.
 */
class AddedParticipantsResponse(
    val added_to_group: List<UserResponse.User>?,
    val invited_to_group: List<UserResponse.User>?
) : BaseResponse()

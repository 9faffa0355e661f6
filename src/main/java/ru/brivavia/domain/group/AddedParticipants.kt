package ru.brivavia.domain.group

import ru.brivavia.domain.users.User

/**
 * Users who became members at once, and users who were only sent an invitation.
 */
data class AddedParticipants(
    val addedToGroup: List<User>?,
    val invitedToGroup: List<User>?
)

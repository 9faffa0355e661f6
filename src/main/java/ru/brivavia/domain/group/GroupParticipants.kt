package ru.brivavia.domain.group

import ru.brivavia.domain.users.User

/**
 * A page of group members; loadMoreUrl leads to the next page, null on the last one.
 */
class GroupParticipants(val users: List<User>, val loadMoreUrl: String?)

/*
 * Maps a domain Group to the list's GroupViewModel; isOfficial repeats
 * onlyGroupAdminCanCreatePosts, and a missing mainAlias or stats.membersCount throws
 * NullPointerException.
 */
package ru.brivavia.group.list

import ru.brivavia.domain.group.Group
import ru.brivavia.domain.group.GroupType

fun Group.toViewModel(): GroupViewModel = GroupViewModel(
    id = id,
    description = description,
    title = title,
    imageUrl = photoFileUrl,
    mainAlias!!,
    onlyGroupAdminCanCreatePosts,
    subscribersCount = stats?.membersCount!!,
    isJoinedByCurrentUser = isJoinedByCurrentUser,
    isOfficial = onlyGroupAdminCanCreatePosts,
    isHidden = type == GroupType.HIDDEN
)

package ru.brivavia.data.group

import ru.brivavia.data.users.toModel
import ru.brivavia.domain.Image
import ru.brivavia.domain.group.AddedParticipants
import ru.brivavia.domain.group.Group
import ru.brivavia.domain.group.GroupType
import ru.brivavia.domain.network.response.group.AddedParticipantsResponse
import ru.brivavia.domain.network.response.group.GroupsResponse

/**
 * Maps a network group into the domain model. A missing stats block gives null member and message
 * counts, not zero.
 */
fun GroupsResponse.Group.toModel(): Group {

        // The creator's profile image is built from the group's photo fields: preview and default
        // both use photo_file_url, and original uses photo_file_url_large.
        return Group(
            id = id,
            createdAt = createdAt,
            webUrl = web_url,
            url = url,
            mainAlias = main_alias,
            title = title,
            description = description,
            type = GroupType.parse(type),
            creator = Group.Creator(
                id = created_by_user_id,
                profileImage = Image(
                    previewFileUrl = photo_file_url,
                    defaultFileUrl = photo_file_url,
                    originalFileUrl = photo_file_url_large
                )
            ),
            photoFileUrl = photo_file_url,
            photoFileUrlLarge = photo_file_url_large,
            photoFileUrlOriginal = photo_file_url_original,
            isJoinedByCurrentUser = is_joined_by_current_user,
            onlyGroupAdminCanCreatePosts = only_group_admin_can_create_posts,
            currentUserCanPublishAnnouncements = current_user_can_publish_announcements,
            stats = Group.Stats(
                membersCount = stats?.members,
                messagesCount = stats?.messages
            )
        )
    }

/**
 * Missing lists stay null rather than becoming empty.
 */
fun AddedParticipantsResponse.toModel(): AddedParticipants {
    return AddedParticipants(
        added_to_group?.map { it.toModel() },
        invited_to_group?.map { it.toModel() }
    )
}

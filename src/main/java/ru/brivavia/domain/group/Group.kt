/*
 * Domain model of a group with the current user's membership and posting rights, plus extension
 * checks for whether that user may post.
 */
package ru.brivavia.domain.group

import ru.brivavia.domain.Image

data class Group(
    val id: Long,
    val createdAt: String?,
    val webUrl: String?,
    val url: String?,
    val mainAlias: String?,
    val title: String,
    val description: String?,
    val type: GroupType?,
    val creator: Creator,
    val photoFileUrl: String?,
    val photoFileUrlLarge: String?,
    val photoFileUrlOriginal: String?,
    val isJoinedByCurrentUser: Boolean,
    val onlyGroupAdminCanCreatePosts: Boolean,
    val currentUserCanPublishAnnouncements: Boolean,
    val stats: Stats?
) {
    data class Creator(val id: Long?, val profileImage: Image)

    data class Stats(val membersCount: Int?, val messagesCount: Int?)
}

/**
 * Ordinary posts need membership, and in a group where only admins post, announcement rights.
 */
fun Group.isAbleToPostOrdinaryStuff(): Boolean =
    isJoinedByCurrentUser && (!onlyGroupAdminCanCreatePosts || currentUserCanPublishAnnouncements)

/**
 * Also true for a non-member with announcement rights: with isJoinedByCurrentUser false and
 * currentUserCanPublishAnnouncements true, isAbleToPostOrdinaryStuff gives false but this gives
 * true.
 */
fun Group.isAbleToPostAnything(): Boolean = isAbleToPostOrdinaryStuff() || currentUserCanPublishAnnouncements

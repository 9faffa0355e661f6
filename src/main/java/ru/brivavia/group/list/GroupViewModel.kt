package ru.brivavia.group.list

/**
 * A group row of the lists and of the search suggestions.
 */
data class GroupViewModel(
    val id: Long,
    val description: String?,
    val title: String,
    val imageUrl: String?,
    val alias: String,
    val ableToCreatePost: Boolean,
    val subscribersCount: Int,
    val isJoinedByCurrentUser: Boolean,
    val isOfficial: Boolean,
    val isHidden: Boolean
)

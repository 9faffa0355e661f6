package ru.brivavia.publications

import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.users.User

/**
 * Reads and changes the likes of posts and comments on this side, so a tap shows before the
 * server has answered.
 */
object LikesProcessor {

    fun isLikedByMe(myUserId: Long, post: Post): Boolean = isLikedByMe(myUserId, post.likes)

    fun isLikedByMe(myUserId: Long, comment: Post.Comment): Boolean = isLikedByMe(myUserId, comment.likes)

    /**
     * The post's likes once my user has liked it ([like] true) or taken the like back.
     */
    fun proceedLikeChange(myUser: User, post: Post, like: Boolean): Post.Likes =
            proceedLikeChange(myUser, post.likes, like)

    fun proceedLikeChange(myUser: User, comment: Post.Comment, like: Boolean): Post.Likes =
            proceedLikeChange(myUser, comment.likes, like)

    private fun isLikedByMe(myUserId: Long, likes: Post.Likes) = likes.users.any { it.id == myUserId }

    private fun proceedLikeChange(myUser: User, likes: Post.Likes, like: Boolean): Post.Likes {
        // Nothing changes when the like is already in the asked state.
        if (like == isLikedByMe(myUser.id, likes)) return likes
        val others = likes.users.filter { it.id != myUser.id }
        return if (like) {
            Post.Likes(likes.count + 1, others + Post.UserShortInfo(myUser.id, myUser.fullName,
                    myUser.photo, myUser.photoX2, myUser.mainAlias, myUser.photolayerUrl))
        } else {
            Post.Likes(likes.count - 1, others)
        }
    }
}

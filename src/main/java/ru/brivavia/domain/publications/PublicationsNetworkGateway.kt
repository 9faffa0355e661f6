/*
 * Declares, as RxJava types, every publication call that goes over the network: feeds, single
 * posts, comments, likes, polls, complaints and the create and edit calls for each publication
 * kind. Reads emit one result as a Single, and pure actions only complete or fail as a
 * Completable. The use cases later in this package hold a gateway and forward their Params fields
 * to one method each.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.domain.network.requests.complain.PostComplainReason
import ru.brivavia.domain.network.response.publications.HeadTag
import ru.brivavia.domain.network.response.publications.PostResponse

interface PublicationsNetworkGateway {
    /**
     * Each paged feed comes as a pair of methods: the first takes only a page number, and the
     * second also takes a loadMoreUrl string.
     */
    fun getAllPublications(page: Int, tagIds: List<Long>): Single<PostsData>
    fun getAllPublications(page: Int, loadMoreUrl: String, tagIds: List<Long>): Single<PostsData>
    fun getMyFollowingPublications(page: Int, tagIds: List<Long>): Single<PostsData>
    /**
     * Here loadMoreUrl comes before page, while getAllPublications puts page first; the Int and
     * String types keep a swapped call from compiling.
     */
    fun getMyFollowingPublications(
            loadMoreUrl: String,
            page: Int,
            tagIds: List<Long>
    ): Single<PostsData>

    /**
     * Both single-post reads take the same postId and a nullable commentsMode, which is passed
     * through without a check.
     */
    fun getPublicationWithPlainText(postId: Long, commentsMode: String?): Single<Post>
    fun getPublication(postId: Long, commentsMode: String?): Single<Post>
    fun addPostLike(postId: Long): Completable
    fun addCommentLike(commentId: Long): Completable
    fun removePostLike(postId: Long): Completable
    fun removeCommentLike(commentId: Long): Completable
    /**
     * SendPublicationComment fills attachmentPaths with FileInfo ids, not paths, and passes null
     * when it has no file list.
     */
    fun sendPublicationComment(
            postId: Long,
            text: String,
            attachmentPaths: List<String>?
    ): Completable

    fun deletePublication(postId: Long): Completable

    fun getClearComment(commentId: Long): Single<String>
    fun deleteComment(commentId: Long): Completable
    fun editComment(commentId: Long, text: String): Completable
    /**
     * Create methods emit one Long on success; the list of attachment ids may be null here.
     */
    fun createPublication(
            groupId: Long?,
            text: String,
            attachmentIds: List<String>?
    ): Single<Long>

    /**
     * Unlike createPublication, attachIds can't be null and a previewImage string is required.
     */
    fun createAnnouncement(
            groupId: Long?,
            title: String,
            text: String,
            attachIds: List<String>,
            previewImage: String
    ): Single<Long>

    fun editPublication(postId: Long, text: String): Single<Post>

    fun editAnnouncement(postId: Long, text: String, title: String): Single<Post>

    fun getRecommended(page: Int, tagIds: List<Long>): Single<PostsData>
    fun getMoreRecommended(loadMoreUrl: String, page: Int, tagIds: List<Long>): Single<PostsData>
    fun getMoreComments(loadMoreUrl: String): Single<Post.Comments>
    /**
     * Only the user feed accepts a null tagIds list; the other feed methods need a list, which may
     * be empty.
     */
    fun getUserPublications(
            userId: Long,
            page: Int,
            tagIds: List<Long>?
    ): Single<PostsData>

    fun getUserPublications(
            loadMoreUrl: String,
            page: Int,
            tagIds: List<Long>?
    ): Single<PostsData>

    fun ignorePublicationById(id: Long, hide: Boolean): Completable
    fun ignoreAllUserPublications(userId: Long, hide: Boolean): Completable
    fun sendPostComplain(id: Long, text: String, reason: PostComplainReason): Completable
    fun loadNews(page: Int): Single<PostsData>
    fun loadMoreNews(url: String, page: Int): Single<PostsData>
    fun getGroupPublications(groupId: Long, page: Int): Single<PostsData>
    fun getMoreGroupPublications(loadMoreUrl: String, page: Int): Single<PostsData>
    /**
     * Votes are addressed by option index, while addOldOption and addOption send the option text.
     */
    fun addVote(postId: Long, optionIndex: Int): Completable
    fun addOldOption(postId: Long, option: String): Completable
    fun removeVote(postId: Long, optionIndex: Int): Completable
    /**
     * Unlike addVote and removeVote, these two return the updated Post.PollData, so the caller
     * gets the poll state back.
     */
    fun addOption(id: Long, option: String): Single<Post.PollData>
    fun updateVotedOptions(id: Long, votedOptions: List<Int>): Single<Post.PollData>
    fun createPoll(
            text: String,
            questionOptions: List<String>,
            groupId: Long?,
            allowUserAddOption: Boolean?,
            fileIds: List<String>?,
            isAnon: Boolean,
            useMultipleOptions: Boolean
    ): Single<Long>

    fun getPublicationsByTopicLabel(label: String, page: Int): Single<PostsData>
    fun getMorePublicationsByTopicLabel(
            loadMoreUrl: String,
            page: Int
    ): Single<PostsData>

    fun createIdea(
            title: String,
            problem: String,
            solution: String,
            results: String,
            groupId: Long?,
            fileIds: List<String>?
    ): Single<Long>

    fun createEvent(
            title: String,
            text: String,
            place: String,
            date: String,
            duration: Long,
            groupId: Long?,
            fileIds: List<String>?
    ): Single<Long>

    fun updateFeedType(feedType: String): Completable

    /**
     * Voter lists are paged by page number and come back as a Pair of short user infos and a
     * Boolean.
     */
    fun getVotedUserDetails(
            messageId: Long,
            optionIndex: Int,
            page: Int
    ): Single<Pair<List<PostResponse.ShortUserInfo>, Boolean>>

    fun getHeadTags(): Single<List<HeadTag>>

    /**
     * Reposts and badge posts only complete and emit no Long, unlike the other create methods;
     * groupId can't be null here.
     */
    fun createRepostPublication(
            text: String,
            sharedPostId: Long,
            groupId: Long,
            assignToUserIds: List<String>?
    ): Completable

    fun createBadgePublication(badgeId: Long, text: String, assignToUserIds: List<String>): Completable
}

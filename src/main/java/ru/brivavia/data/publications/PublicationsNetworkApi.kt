/*
 * Implements PublicationsNetworkGateway by turning each call into a request on a
 * PublicationsService obtained from RestApi, then converting the replies into domain models with
 * the toModel extension functions declared after the class. Every gateway method passes its
 * service call through RestApi.prepareRequest and subscribes on rxSchedulers.io. Calls whose reply
 * the caller does not need are wrapped in Completable.fromSingle, which completes when the Single
 * succeeds, discards its value and passes errors on. Paged reads come in pairs: one for the first
 * page, and one that takes the loadMoreUrl carried by the previous PostsData. The mapping
 * functions walk a PostResponse tree top-down, parse date strings with DateTimeParser, and leave
 * optional sections null when the response has none.
 */
package ru.brivavia.data.publications

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.PublicationsService
import ru.brivavia.domain.network.requests.AddOptionRequest
import ru.brivavia.domain.network.requests.CreateAnnouncementRequest
import ru.brivavia.domain.network.requests.CreateBadgePublicationRequest
import ru.brivavia.domain.network.requests.CreateCommentRequest
import ru.brivavia.domain.network.requests.CreateEventRequest
import ru.brivavia.domain.network.requests.CreateIdeaRequest
import ru.brivavia.domain.network.requests.CreatePollRequest
import ru.brivavia.domain.network.requests.CreatePublicationRequest
import ru.brivavia.domain.network.requests.CreateRepostPublicationRequest
import ru.brivavia.domain.network.requests.EditPublicationRequest
import ru.brivavia.domain.network.requests.UpdateVotedOptionsRequest
import ru.brivavia.domain.network.requests.complain.PostComplainReason
import ru.brivavia.domain.network.requests.complain.PostComplainRequest
import ru.brivavia.domain.network.response.publications.AttachedWikiesShortResponse
import ru.brivavia.domain.network.response.publications.AttachmentResponse
import ru.brivavia.domain.network.response.publications.ImageResponse
import ru.brivavia.domain.network.response.publications.PostByIdResponse
import ru.brivavia.domain.network.response.publications.PostResponse
import ru.brivavia.domain.network.response.publications.PostsResponse
import ru.brivavia.domain.publications.AttachedWikiesShort
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.PostsData
import ru.brivavia.domain.publications.PublicationsNetworkGateway
import ru.brivavia.utils.DateTimeParser

/**
 * Holds no mutable state of its own, so one instance can serve repeated calls. Each method builds
 * a new request chain from the shared service and the injected schedulers.
 */
class PublicationsNetworkApi(
        private val rxSchedulers: RxSchedulers
) : PublicationsNetworkGateway {

    /**
     * Created once per instance, when the class is constructed. Every method below sends its
     * request through this same service object.
     */
    private val publicationsService = RestApi.createService(PublicationsService::class.java)

    override fun deleteComment(commentId: Long): Completable =
            Completable.fromSingle(RestApi
                    .prepareRequest(publicationsService.deleteComment(commentId))
                    .subscribeOn(rxSchedulers.io))

    /**
     * The request takes the reason's value before the text, which is the reverse of this method's
     * parameter order. The positional arguments must keep that order.
     */
    override fun sendPostComplain(id: Long, text: String, reason: PostComplainReason): Completable =
            Completable.fromSingle(RestApi
                    .prepareRequest(publicationsService.sendPostComplain(PostComplainRequest(id, reason.value, text)))
                    .subscribeOn(rxSchedulers.io))

    /**
     * hide selects between two endpoints rather than sending a flag. true calls
     * ignorePublicationById, and false calls cancelIgnorePublicationById, which undoes it.
     */
    override fun ignorePublicationById(postId: Long, hide: Boolean): Completable {
        val request = if (hide) publicationsService.ignorePublicationById(postId)
        else publicationsService.cancelIgnorePublicationById(postId)
        return Completable.fromSingle(RestApi
                .prepareRequest(request)
                .subscribeOn(rxSchedulers.io))
    }

    /**
     * Works like ignorePublicationById but applies to every publication of one user: hide=true
     * ignores them and hide=false cancels the ignore.
     */
    override fun ignoreAllUserPublications(userId: Long, hide: Boolean): Completable {
        val request = if (hide) publicationsService.ignoreAllUserPublications(userId)
        else publicationsService.cancelIgnoreAllUserPublications(userId)
        return Completable.fromSingle(RestApi
                .prepareRequest(request)
                .subscribeOn(rxSchedulers.io))
    }

    /**
     * Only the response's data field reaches the caller; the rest of the wrapper is dropped by the
     * map.
     */
    override fun getHeadTags() = RestApi
            .prepareRequest(publicationsService.getHeadTags())
            .subscribeOn(rxSchedulers.io)
            .map { it.data }

    override fun editComment(commentId: Long, text: String): Completable = Completable.fromSingle(RestApi
            .prepareRequest(publicationsService.editComment(commentId, text))
            .subscribeOn(rxSchedulers.io))

    /**
     * Returns only the comment field of the reply. The name suggests a form of the comment
     * prepared for editing, as opposed to the rendered HTML.
     */
    override fun getClearComment(commentId: Long) = RestApi
            .prepareRequest(publicationsService.getClearComment(commentId))
            .subscribeOn(rxSchedulers.io)
            .map { it.comment }

    /**
     * The AddOptionRequest pairs the publication id with the new option text. The reply's data is
     * converted through its own toModel, so the caller gets the updated model rather than a bare
     * completion.
     */
    override fun addOption(id: Long, option: String) = RestApi
            .prepareRequest(publicationsService.addOption(AddOptionRequest(id, option)))
            .subscribeOn(rxSchedulers.io)
            .map { it.data.toModel() }

    /**
     * The whole set of chosen option indexes is sent in one request. For example, [0, 2] selects
     * the first and third options at once.
     */
    override fun updateVotedOptions(id: Long, votedOptions: List<Int>) = RestApi
            .prepareRequest(publicationsService.updateVotedOptions(UpdateVotedOptionsRequest(id, votedOptions)))
            .subscribeOn(rxSchedulers.io)
            .map { it.data.toModel() }

    /**
     * The Boolean half of the Pair is true when the reply carries a loadMoreUrl, meaning further
     * pages of voters exist. For example, a reply with a URL yields (users, true), and the last
     * page yields (users, false).
     */
    override fun getVotedUserDetails(messageId: Long, optionIndex: Int, page: Int) = RestApi
            .prepareRequest(publicationsService.getVotedUserDetails(messageId, optionIndex, page))
            .subscribeOn(rxSchedulers.io)
            .map { response ->
                Pair(
                        first = response.data,
                        second = response.loadMoreUrl != null
                )
            }

    /**
     * attachmentPaths becomes one string through joinToString's default ", " separator, so
     * ["a","b"] is sent as "a, b". A null list leaves attachmentIds null, and an empty list gives
     * "".
     */
    override fun sendPublicationComment(
            postId: Long, text: String, attachmentPaths: List<String>?): Completable = Completable.fromSingle(RestApi
            .prepareRequest(publicationsService.sendPublicationComment(CreateCommentRequest(
                    targetId = postId,
                    text = text,
                    attachmentIds = attachmentPaths?.joinToString()
            )))
            .subscribeOn(rxSchedulers.io))

    override fun addCommentLike(commentId: Long): Completable = Completable.fromSingle(RestApi
            .prepareRequest(publicationsService.addCommentLike(commentId))
            .subscribeOn(rxSchedulers.io))

    override fun removeCommentLike(commentId: Long): Completable = Completable.fromSingle(RestApi
            .prepareRequest(publicationsService.removeCommentLike(commentId))
            .subscribeOn(rxSchedulers.io))

    /**
     * Sends the option as a plain argument next to postId, whereas addOption wraps both in an
     * AddOptionRequest and returns the converted reply.
     */
    override fun addOldOption(postId: Long, option: String): Completable = Completable.fromSingle(RestApi
            .prepareRequest(publicationsService.addOldOption(postId, option))
            .subscribeOn(rxSchedulers.io))

    /**
     * Casts or withdraws (removeVote below) one vote per call, identified by the option's index,
     * and reports only success or failure.
     */
    override fun addVote(postId: Long, optionIndex: Int): Completable = Completable.fromSingle(RestApi
            .prepareRequest(publicationsService.addVote(postId, optionIndex))
            .subscribeOn(rxSchedulers.io))

    override fun updateFeedType(feedType: String): Completable = Completable.fromSingle(RestApi
            .prepareRequest(publicationsService.updateFeedType(feedType))
            .subscribeOn(rxSchedulers.io))

    override fun removeVote(postId: Long, optionIndex: Int): Completable = Completable.fromSingle(RestApi
            .prepareRequest(publicationsService.removeVote(postId, optionIndex))
            .subscribeOn(rxSchedulers.io))

    /**
     * Sends false in the second service argument. A null tagIds stays null through the safe call,
     * and toText also turns an empty list into null, so neither case sends a filter.
     */
    override fun getUserPublications(userId: Long, page: Int, tagIds: List<Long>?) = RestApi
            .prepareRequest(publicationsService.getUserPublications(userId, false, page, tagIds?.toText()))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    // Comma-separated ids, or null when there are none
    private fun List<Long>.toText(): String? = if (isEmpty()) null else joinToString(",")

    /**
     * Next-page form of the method above: the service receives the loadMoreUrl from the previous
     * PostsData in place of a user id, plus the same page and tag handling.
     */
    override fun getUserPublications(loadMoreUrl: String, page: Int, tagIds: List<Long>?): Single<PostsData> = RestApi
            .prepareRequest(publicationsService.getUserPublications(loadMoreUrl, page, tagIds?.toText()))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * The map runs before subscribeOn here, but subscribeOn still applies to the whole chain, so
     * the request is subscribed on rxSchedulers.io either way.
     */
    override fun getGroupPublications(groupId: Long, page: Int) = RestApi
            .prepareRequest(publicationsService.getGroupPublications(groupId, page))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * Calls the same service method name as getGroupPublications; the overload taking a URL string
     * is picked, so the next page comes from the previous loadMoreUrl.
     */
    override fun getMoreGroupPublications(loadMoreUrl: String, page: Int) = RestApi
            .prepareRequest(publicationsService.getGroupPublications(loadMoreUrl, page))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * tagIds cannot be null in this overload; an empty list still reaches the service as a null
     * filter through toText.
     */
    override fun getAllPublications(page: Int, tagIds: List<Long>) = RestApi
            .prepareRequest(publicationsService.getAllPublications(
                    page = page,
                    tagIds = tagIds.toText()
            ))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * Its page and URL parameters come in the opposite order to the follow-up overloads of other
     * feeds. It calls getMoreAllPublications with named arguments, so the arguments cannot be
     * swapped.
     */
    override fun getAllPublications(page: Int, loadMoreUrl: String, tagIds: List<Long>) = RestApi
            .prepareRequest(publicationsService.getMoreAllPublications(
                    loadMoreUrl = loadMoreUrl,
                    page = page,
                    tagIds = tagIds.toText()
            ))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * Filters by a topic label string rather than by tag ids, and takes no tag filter.
     */
    override fun getPublicationsByTopicLabel(label: String, page: Int) = RestApi
            .prepareRequest(publicationsService.getPublicationsByTopicLabel(label, page))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    override fun getMorePublicationsByTopicLabel(loadMoreUrl: String, page: Int) = RestApi
            .prepareRequest(publicationsService.getMorePublicationsByTopicLabel(loadMoreUrl, page))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * The first page of the followed-users feed. The overload below fetches later pages from
     * loadMoreUrl and applies the same tag filter.
     */
    override fun getMyFollowingPublications(page: Int, tagIds: List<Long>) = RestApi
            .prepareRequest(publicationsService.getMyFollowingPublications(page, tagIds.toText()))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    override fun getMyFollowingPublications(loadMoreUrl: String, page: Int, tagIds: List<Long>) = RestApi
            .prepareRequest(publicationsService.getMoreMyFollowingPublications(loadMoreUrl, page, tagIds.toText()))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * Completes without a value; the caller is expected to drop the post from its lists itself,
     * since nothing is returned here.
     */
    override fun deletePublication(postId: Long): Completable = Completable.fromSingle(RestApi
            .prepareRequest(
                    publicationsService.deletePublication(postId)
            )
            .subscribeOn(rxSchedulers.io))

    /**
     * Calls the service's addlike and removelike methods, spelled as they stand. Both return only
     * completion, so the caller must track the new like state.
     */
    override fun addPostLike(postId: Long): Completable = Completable.fromSingle(RestApi
            .prepareRequest(
                    publicationsService.addlike(postId)
            )
            .subscribeOn(rxSchedulers.io))

    override fun removePostLike(postId: Long): Completable = Completable.fromSingle(RestApi
            .prepareRequest(
                    publicationsService.removelike(postId)
            )
            .subscribeOn(rxSchedulers.io))

    /**
     * commentsMode is passed straight through, and null is allowed. The reply is unwrapped from
     * PostByIdResponse to its inner post by the toModel at the end of this document.
     */
    override fun getPublication(postId: Long, commentsMode: String?): Single<Post> = RestApi
            .prepareRequest(publicationsService.getPublication(postId, commentsMode))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * The reply's comments sit one level deeper; MoreCommentsStatusResponse.toModel lifts them
     * into Post.Comments, including countRemains and the next loadMoreUrl.
     */
    override fun getMoreComments(loadMoreUrl: String): Single<Post.Comments> = RestApi
            .prepareRequest(publicationsService.getMoreComments(loadMoreUrl))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * attachmentIds are joined into one fileIds string with ", ". The caller receives the new
     * publication's id taken from the reply's publicationId.
     */
    override fun createPublication(groupId: Long?, text: String, attachmentIds: List<String>?): Single<Long> = RestApi
            .prepareRequest(
                    publicationsService.createPublication(
                            CreatePublicationRequest(
                                    groupId = groupId,
                                    text = text,
                                    fileIds = attachmentIds?.run { joinToString() }
                            )
                    )
            )
            .map { it.publicationId }
            .subscribeOn(rxSchedulers.io)

    /**
     * Unlike createPublication, fileIds is passed as the list itself without joining. date is
     * forwarded as a string and not parsed here.
     */
    override fun createEvent(
            title: String,
            text: String,
            place: String,
            date: String,
            duration: Long,
            groupId: Long?,
            attachmentIds: List<String>?
    ): Single<Long> = RestApi
            .prepareRequest(
                    publicationsService.createEvent(
                            CreateEventRequest(
                                    title = title,
                                    text = text,
                                    place = place,
                                    date = date,
                                    duration = duration,
                                    groupId = groupId,
                                    fileIds = attachmentIds
                            )
                    )
            )
            .map { it.publicationId }
            .subscribeOn(rxSchedulers.io)

    /**
     * Sends the four idea texts and the optional group and files. The caller receives the new
     * publication's id taken from the reply's publicationId.
     */
    override fun createIdea(
            title: String,
            problem: String,
            solution: String,
            results: String,
            groupId: Long?,
            fileIds: List<String>?
    ): Single<Long> = RestApi
            .prepareRequest(
                    publicationsService.createIdea(
                            CreateIdeaRequest(
                                    title = title,
                                    problem = problem,
                                    solution = solution,
                                    results = results,
                                    groupId = groupId,
                                    fileIds = fileIds
                            )
                    )
            )
            .map { it.publicationId }
            .subscribeOn(rxSchedulers.io)

    /**
     * The poll's text goes into the request's title field. The options are joined with ", ", so
     * ["Yes","No"] is sent as "Yes, No"; an option that itself contains ", " ends up in the same
     * string as its neighbours.
     */
    override fun createPoll(
            text: String,
            questionOptions: List<String>,
            groupId: Long?,
            allowUserAddOption: Boolean?,
            fileIds: List<String>?,
            isAnon: Boolean,
            useMultipleChoice: Boolean
    ): Single<Long> = RestApi
            .prepareRequest(
                    publicationsService.createPoll(
                            CreatePollRequest(
                                    title = text,
                                    questionOptions = questionOptions.joinToString(),
                                    groupId = groupId,
                                    allowUserAddOption = allowUserAddOption,
                                    fileIds = fileIds,
                                    isAnon = isAnon,
                                    useMultipleChoice = useMultipleChoice
                            )
                    )
            )
            .map { it.publicationId }
            .subscribeOn(rxSchedulers.io)

    /**
     * Requests the same post as getPublication through a separate endpoint. It uses named
     * arguments, so postId is sent as the service's id parameter.
     */
    override fun getPublicationWithPlainText(postId: Long, commentsMode: String?): Single<Post> = RestApi
            .prepareRequest(publicationsService.getPublicationWithPlainText(
                    id = postId,
                    commentsMode = commentsMode
            ))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * Returns the post as edited on the server and converted to a Post, so the caller can replace
     * its copy without fetching it again.
     */
    override fun editPublication(postId: Long, text: String): Single<Post> = RestApi
            .prepareRequest(publicationsService.editPublication(EditPublicationRequest(postId, text)))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * Reuses EditPublicationRequest with title as the extra third argument, and sends it to the
     * announcement endpoint instead of the publication one.
     */
    override fun editAnnouncement(postId: Long, text: String, title: String): Single<Post> = RestApi
            .prepareRequest(publicationsService.editAnnouncement(EditPublicationRequest(postId, text, title)))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * assignToUserIds is required and joined with ", ". An empty list therefore sends "" rather
     * than null.
     */
    override fun createBadgePublication(
            badgeId: Long,
            text: String,
            assignToUserIds: List<String>
    ): Completable = Completable.fromSingle(RestApi
            .prepareRequest(
                    publicationsService.createBadgePublication(
                            CreateBadgePublicationRequest(badgeId, text, assignToUserIds.joinToString())
                    )
            )
            .subscribeOn(rxSchedulers.io))

    /**
     * The target type is always the literal "Group", with groupId as the target. So this method
     * only reposts into a group, never to another kind of target.
     */
    override fun createRepostPublication(
            text: String,
            sharedPostId: Long,
            groupId: Long,
            assignToUserIds: List<String>?
    ): Completable = Completable.fromSingle(RestApi
            .prepareRequest(
                    publicationsService.createRepostPublication(
                            CreateRepostPublicationRequest(
                                    text = text,
                                    targetType = "Group",
                                    targetId = groupId,
                                    sharedPostId = sharedPostId,
                                    fileIds = assignToUserIds?.run { joinToString() }
                            )
                    )
            )
            .subscribeOn(rxSchedulers.io))

    /**
     * Reads the new id from the reply's id field, not publicationId as the other create methods
     * do. attachIds is passed as the list, unjoined.
     */
    override fun createAnnouncement(
            groupId: Long?,
            title: String,
            text: String,
            attachIds: List<String>,
            previewImage: String
    ): Single<Long> = RestApi
            .prepareRequest(
                    publicationsService.createAnnouncement(
                            CreateAnnouncementRequest(groupId, title, text, attachIds, previewImage)
                    )
            ).map { it.id }
            .subscribeOn(rxSchedulers.io)

    /**
     * The tag filter follows the same rules as the other feeds: an empty list sends a null filter.
     */
    override fun getRecommended(page: Int, tagIds: List<Long>) = RestApi
            .prepareRequest(publicationsService.getRecommended(page, tagIds.toText()))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    override fun getMoreRecommended(loadMoreUrl: String, page: Int, tagIds: List<Long>): Single<PostsData> = RestApi
            .prepareRequest(
                    publicationsService.getMoreRecommended(loadMoreUrl, page, tagIds.toText())
            )
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * The news feed is served by the service's announcement endpoints. This method and
     * loadMoreNews form the usual first-page and next-page pair.
     */
    override fun loadNews(page: Int): Single<PostsData> = RestApi
            .prepareRequest(
                    publicationsService.loadAnnouncements(page)
            )
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    override fun loadMoreNews(url: String, page: Int): Single<PostsData> = RestApi
            .prepareRequest(
                    publicationsService.loadMoreAnnouncements(url, page)
            )
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)
}


/**
 * The files count is copied from the response, not computed, so it can differ from the number of
 * converted attachments.
 */
fun PostResponse.AttachedFilesResponse.toModel() = Post.AttachedFiles(
        count = count,

        attachment = data.map { it.toModel() }
)

/**
 * image and videoPreview are each converted only when present and stay null otherwise. authToken
 * is carried over unchanged.
 */
fun AttachmentResponse.toModel() = Attachment(
        id = id,
        url = url,
        name = name,
        type = type,
        size = size,
        image = image?.toModel(),
        videoPreview = videoPreview?.toModel(),
        providerType = providerType,
        authToken = authToken
)

fun ImageResponse.toModel() = Post.Image(
        urlUltrasmall = urlUltrasmall,
        urlSmall = urlSmall,
        urlMedium = urlMedium,
        urlLarge = urlLarge
)

fun PostResponse.LikesResponse.toModel() = Post.Likes(
        count = count,

        users = users.map { it.toModel() }
)

/**
 * Keeps the server's loadMoreUrl; the next-page gateway methods take that value back to fetch the
 * following page.
 */
fun PostsResponse.toModel() = PostsData(
        posts.map { it.toModel() },
        loadMoreUrl = loadMoreUrl
)

fun PostResponse.UserShortInfoResponse.toModel() = Post.UserShortInfo(
        id = id,
        fullName = fullName,
        photoUrl = photoUrl,
        photoUrlX2 = photoUrlX2,
        mainAlias = mainAlias,
        photolayerUrl = photolayerUrl
)

fun PostResponse.SharedMessagesResponse.toModel() = Post.SharedMessages(
        count = count,

        data = data.map { it.toModel() }
)

/**
 * Unwraps the nested comments object, so callers of getMoreComments receive the same Post.Comments
 * shape as a full post.
 */
fun PostResponse.MoreCommentsStatusResponse.toModel() = Post.Comments(
        count = comments.count,
        data = comments.data.map { it.toModel() },
        countRemains = comments.countRemains,
        loadMoreUrl = comments.loadMoreUrl
)

fun PostResponse.CommentsResponse.toModel() = Post.Comments(
        count = count,
        data = data.map { it.toModel() },
        loadMoreUrl = loadMoreUrl,
        countRemains = countRemains
)

/**
 * createdAt is parsed by DateTimeParser during conversion. attachedFiles may be null and stays
 * null, whereas attachedWikies and likes are always converted.
 */
fun PostResponse.CommentResponse.toModel() = Post.Comment(
        id = id,
        createdAt = DateTimeParser.parse(createdAt),
        author = author.toModel(),
        bodyHtml = bodyHtml,
        isManual = isManual,
        isHelpful = isHelpful,
        isEditable = isEditable,
        attachedFiles = attachedFiles?.toModel(),
        attachedWikies = attachedWikies.toModel(),
        likes = likes.toModel()
)

fun PostResponse.AttachedWikiesResponse.toModel() = Post.AttachedWikies(
        count = count,

        data = data.map { it.toModel() }
)

fun AttachedWikiesShortResponse.toModel() = AttachedWikiesShort(
        id = id,
        name = name,
        webUrl = webUrl,
        url = url,
        bodyShortText = bodyShortText
)

fun PostResponse.GroupResponse.toModel() = Post.Group(
        id = id,
        title = title,
        type = type
)

fun PostResponse.AttachedBadgeResponse.toModel() = Post.AttachedBadge(
        id = id,
        urlImage = urlImage,

        assignedTo = assignedTo.map { it.toModel() }
)

fun PostResponse.TargetBannerResponse.toModel() = Post.TargetBanner(
        url = url,
        imageUrl = imageUrl
)

fun PostResponse.AttachedLinkResponse.toModel() = Post.AttachedLink(
        url = url,
        title = title,
        description = description,
        urlImage = urlImage,
        urlVideo = urlVideo
)

/**
 * Renames fields: isAnonymousPoll becomes isAnon and useMultipleChoice becomes isMultipleChoice.
 */
fun PostResponse.PollDataResponse.toModel() = Post.PollData(
        mainHtml = mainHtml,
        allowAddOptions = allowAddOptions,
        isAnon = isAnonymousPoll,
        isMultipleChoice = useMultipleChoice,

        options = options.map { it.toModel() }
)

/**
 * A missing votedUserDetails becomes an empty list, so the model never carries null there.
 */
fun PostResponse.PollOptionResponse.toModel() = Post.PollOption(
        text = text,
        votes = votes.toModel(),
        votedUserDetails = votedUserDetails ?: arrayListOf()
)

fun PostResponse.PollVoteResponse.toModel() = Post.PollVote(
        count = count,
        data = data,
        isVoted = isVoted
)

fun PostResponse.TopicsResponse.toModel() = Post.Topics(
        count = count,

        data = data.map { it.toModel() }
)

fun PostResponse.TopicShortResponse.toModel() = Post.TopicShort(
        label = label,
        title = title
)

/**
 * attending is parsed only when present; null stays null rather than going through
 * EventAttendanceType.parse.
 */
fun PostResponse.EventDataResponse.toModel() = Post.EventData(
        title = title,
        location = location,
        datetime = DateTimeParser.parse(datetime),
        durationMinutes = durationMinutes,
        attending = attending?.let { Post.EventAttendanceType.parse(it) }
)

fun PostResponse.AnnouncementImagesResponse.toModel() = Post.AnnouncementImages(
        smallImage = smallImage,
        largeImage = largeImage,
        ultrasmallImage = ultrasmallImage
)

fun PostResponse.IdeaDataResponse.toModel() = Post.IdeaData(
        title = title,
        problem = problem,
        solution = solution,
        results = results,
        status = status
)

/**
 * Sections always present in the response are converted directly, while optional ones use ?. and
 * stay null. bannerData is renamed to targetBanner, and messageType is converted through
 * MessageType.parse.
 */
fun PostResponse.toModel(): Post = Post(
        id = id,
        title = title,
        bodyHtml = bodyHtml,
        attachedFiles = attachedFiles.toModel(),
        canDeletePost = canDeletePost,
        likes = likes.toModel(),
        createdAt = DateTimeParser.parse(createdAt),
        author = author.toModel(),
        viewsCount = viewsCount,
        sharedMessages = sharedMessages.toModel(),
        comments = comments.toModel(),
        webUrl = webUrl,
        url = url,
        messageType = Post.MessageType.parse(messageType),
        isManual = isManual,
        isEditable = isEditable,
        attachedWikies = attachedWikies.toModel(),

        group = group?.toModel(),
        attachedBadge = attachedBadge?.toModel(),
        targetBanner = bannerData?.toModel(),
        attachedLink = attachedLink?.toModel(),
        pollData = pollData?.toModel(),
        topics = topics?.toModel(),
        ccUsers = ccUsers?.map { it.toModel() },
        isPinned = isPinned,
        canPinUnpinPost = canPinUnpinPost,
        eventData = eventData?.toModel(),
        announcementImages = announcementImages?.toModel(),
        ideaData = ideaData?.toModel()
)

/**
 * Drops the outer wrapper and returns the inner post's conversion. getPublication and the other
 * single-post calls rely on this.
 */
fun PostByIdResponse.toModel() = post.toModel()

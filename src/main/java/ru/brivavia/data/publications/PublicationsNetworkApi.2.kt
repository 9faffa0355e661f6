package ru.brivavia.data.publications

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
import ru.brivavia.utils.DateTimeParser

fun PostResponse.AttachedFilesResponse.toModel() = Post.AttachedFiles(
        count = count,

        data = data.map { it.toModel() }
)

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
 * loadMoreUrl is passed through unchanged so the caller can request the next page.
 */
fun PostsResponse.toModel() = PostsData(
        posts.map { it.toModel() },
        loadMoreUrl = loadMoreUrl
)

/**
 * The response field photolayerUrl maps to photoLayer in the model.
 */
fun PostResponse.UserShortInfoResponse.toModel() = Post.UserShortInfo(
        id = id,
        fullName = fullName,
        photoUrl = photoUrl,
        photoUrlX2 = photoUrlX2,
        mainAlias = mainAlias,
        photoLayer = photolayerUrl
)

fun PostResponse.SharedMessagesResponse.toModel() = Post.SharedMessages(
        count = count,

        data = data.map { it.toModel() }
)

/**
 * Unwraps the nested comments block, so this response yields the same Post.Comments shape as
 * CommentsResponse.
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
 * Only attachedFiles may be absent and becomes null; attachedWikies and likes are mapped without a
 * null check, so the response must carry them.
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

fun PostResponse.PollDataResponse.toModel() = Post.PollData(
        mainHtml = mainHtml,
        allowAddOptions = allowAddOptions,
        isAnonymousPoll = isAnonymousPoll,
        useMultipleChoice = useMultipleChoice,

        options = options.map { it.toModel() }
)

/**
 * A missing voter list becomes an empty list, so the model never holds null here.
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
 * Attendance is parsed only when present; a missing value stays null instead of going through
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
 * Files, likes, shared messages, comments and wikies are mapped without a null check and must be
 * present. The blocks below them are optional and become null when the response omits them.
 */
fun PostResponse.toModel() = Post(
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
 * Drops the wrapper and returns only the contained post.
 */
fun PostByIdResponse.toModel() = post.toModel()

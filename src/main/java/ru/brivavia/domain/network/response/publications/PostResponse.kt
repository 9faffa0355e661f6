/*
 * Model of one publication and all its nested blocks. Core fields such as body, files, likes,
 * author, comments, shares and wikis are required. The optional blocks (group, badge, banner,
 * link, poll, topics, cc users, pin flags, event, announcement images, idea) are nullable, and any
 * of them may be absent from a given post. CommentResponse reuses UserShortInfoResponse,
 * AttachedFilesResponse, AttachedWikiesResponse and LikesResponse, so changing those shapes
 * affects posts and comments alike. SharedMessagesResponse nests PostResponse again, so shared
 * posts parse with this same shape. Of the nested types, only MoreCommentsStatusResponse extends
 * BaseResponse.
 */
package ru.brivavia.domain.network.response.publications

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * A publication as the server sends it. Dates are ISO-8601 strings with an offset.
 */
class PostResponse(
    val id: Long,
    val title: String?,
    @SerializedName("body_html")
    val bodyHtml: String,
    @SerializedName("attached_files")
    val attachedFiles: AttachedFilesResponse,
    @SerializedName("can_delete_post")
    val canDeletePost: Boolean,
    val likes: LikesResponse,
    @SerializedName("created_at")
    val createdAt: String,
    val author: UserShortInfoResponse,
    @SerializedName("views_count")
    val viewsCount: Int,
    @SerializedName("shared_messages")
    val sharedMessages: SharedMessagesResponse,
    val comments: CommentsResponse,
    @SerializedName("web_url")
    val webUrl: String?,
    val url: String?,
    @SerializedName("message_type")
    val messageType: String?,
    @SerializedName("is_manual")
    val isManual: Boolean,
    @SerializedName("is_editable")
    val isEditable: Boolean,
    @SerializedName("attached_wikies")
    val attachedWikies: AttachedWikiesResponse,
    val group: GroupResponse?,
    @SerializedName("attached_badge")
    val attachedBadge: AttachedBadgeResponse?,
    @SerializedName("banner_data")
    val bannerData: TargetBannerResponse?,
    @SerializedName("attached_link")
    val attachedLink: AttachedLinkResponse?,
    @SerializedName("poll_data")
    val pollData: PollDataResponse?,
    val topics: TopicsResponse?,
    @SerializedName("cc_users")
    val ccUsers: List<UserShortInfoResponse>?,
    @SerializedName("is_pinned")
    val isPinned: Boolean?,
    @SerializedName("can_pin_unpin_post")
    val canPinUnpinPost: Boolean?,
    @SerializedName("event_data")
    val eventData: EventDataResponse?,
    @SerializedName("announcement_images")
    val announcementImages: AnnouncementImagesResponse?,
    @SerializedName("idea_data")
    val ideaData: IdeaDataResponse?
) {

    // Files attached to a post or comment, given as a count plus the AttachmentResponse list.
    class AttachedFilesResponse(
        val count: Int,
        val data: List<AttachmentResponse>
    )

    // count is a Long, unlike the Int counts of the other blocks, and users holds
    // UserShortInfoResponse entries.
    class LikesResponse(
        val count: Long,
        val users: List<UserShortInfoResponse>
    )

    // Compact user shape used for authors, likes, cc users and badge assignees. Only id is
    // required, and the photo comes in normal and x2 sizes plus a photolayer URL.
    class UserShortInfoResponse(
        val id: Long,
        @SerializedName("full_name")
        val fullName: String?,
        @SerializedName("photo_url")
        val photoUrl: String?,
        @SerializedName("photo_url_x2")
        val photoUrlX2: String?,
        @SerializedName("main_alias")
        val mainAlias: String?,
        @SerializedName("photolayer_url")
        val photolayerUrl: String?
    )

    // data holds full PostResponse objects, so this shape is recursive and nested shares parse the
    // same way as top-level posts.
    class SharedMessagesResponse(
        val count: Int,
        val data: List<PostResponse>
    )

    /**
     * The reply to a load-more-comments URL.
     */
    class MoreCommentsStatusResponse(
        val comments: CommentsResponse
    ) : BaseResponse()

    /**
     * loadMoreUrl is null when no older comments remain.
     */
    class CommentsResponse(
        val count: Int,
        val data: List<CommentResponse>,
        @SerializedName("load_more_url")
        val loadMoreUrl: String?,
        @SerializedName("count_remains")
        val countRemains: Int
    )

    // A comment reuses post-level shapes, but here attachedFiles may be null, while on a post it
    // is required.
    class CommentResponse(
        val id: Long,
        @SerializedName("created_at")
        val createdAt: String,
        val author: UserShortInfoResponse,
        @SerializedName("body_html")
        val bodyHtml: String,
        @SerializedName("is_manual")
        val isManual: Boolean,
        @SerializedName("is_helpful")
        val isHelpful: Boolean,
        @SerializedName("is_editable")
        val isEditable: Boolean,
        @SerializedName("attached_files")
        val attachedFiles: AttachedFilesResponse?,
        @SerializedName("attached_wikies")
        val attachedWikies: AttachedWikiesResponse,
        val likes: LikesResponse
    )

    // Attached wikis given as a count plus short wiki entries, and shared by posts and comments.
    class AttachedWikiesResponse(
        val count: Int,
        val data: List<AttachedWikiesShortResponse>
    )

    // The group a post belongs to, where every field may be null, including id.
    class GroupResponse(
        val id: Long?,
        val title: String?,
        val type: String?
    )

    // A badge attached to a post, with its image and the list of users it was assigned to.
    class AttachedBadgeResponse(
        val id: Long,
        @SerializedName("url_image")
        val urlImage: String?,
        @SerializedName("assigned_to")
        val assignedTo: List<UserShortInfoResponse>
    )

    // A banner whose url is required and whose image_url is optional.
    class TargetBannerResponse(
        val url: String,
        @SerializedName("image_url")
        val imageUrl: String?
    )

    // Link preview in which every field may be null, even url.
    class AttachedLinkResponse(
        val url: String?,
        val title: String?,
        val description: String?,
        @SerializedName("url_image")
        val urlImage: String?,
        @SerializedName("url_video")
        val urlVideo: String?
    )

    // Poll body made of the main_html text, three setting flags and the options with their votes.
    class PollDataResponse(
        @SerializedName("main_html")
        val mainHtml: String,
        @SerializedName("allow_add_options")
        val allowAddOptions: Boolean,
        @SerializedName("is_anonymous_poll")
        val isAnonymousPoll: Boolean,
        @SerializedName("use_multiple_choice")
        val useMultipleChoice: Boolean,
        val options: List<PollOptionResponse>
    )

    /**
     * votedUserDetails is absent for anonymous polls.
     */
    class PollOptionResponse(
        val text: String,
        val votes: PollVoteResponse,
        @SerializedName("voted_user_details")
        val votedUserDetails: List<ShortUserInfo>?
    )

    /**
     * data holds the ids of the users who chose the option; isVoted tells whether the current
     * user did.
     */
    class PollVoteResponse(
        val count: Int,
        val data: List<Long>?,
        @SerializedName("is_voted")
        val isVoted: Boolean
    )

    // Topics on a post, given as a count plus label and title pairs.
    class TopicsResponse(
        val count: Int,
        val data: List<TopicShortResponse>
    )

    // A label and title pair, separate from TopicsResponse.Topic in the topics package even though
    // it has the same two fields.
    class TopicShortResponse(
        val label: String,
        val title: String
    )

    /**
     * attending is the current user's answer, absent until they give one.
     */
    class EventDataResponse(
        val title: String?,
        val location: String?,
        val datetime: String,
        @SerializedName("duration_minutes")
        val durationMinutes: Int,
        val attending: String?
    )

    // Announcement image URLs in three sizes, each nullable and mapped from small_image,
    // large_image and ultrasmall_image.
    class AnnouncementImagesResponse(
        @SerializedName("small_image")
        val smallImage: String?,
        @SerializedName("large_image")
        val largeImage: String?,
        @SerializedName("ultrasmall_image")
        val ultrasmallImage: String?
    )

    // Idea fields, each an optional string, including status.
    class IdeaDataResponse(
        val title: String?,
        val problem: String?,
        val solution: String?,
        val results: String?,
        val status: String?
    )

    /**
     * A poll voter.
     */
    class ShortUserInfo(
        @SerializedName("user_id")
        val userId: Long,
        @SerializedName("full_name")
        val fullName: String,
        @SerializedName("url_photo")
        val urlPhoto: String?
    )
}

/*
 * Domain model of a feed post and its nested parts: author, likes, comments, attachments, polls,
 * events, topics and ideas. SharedMessages holds whole Post objects, so one post can carry others
 * inside it. Two enums turn server strings into typed values and fall back differently:
 * MessageType.parse always returns a value, while EventAttendanceType.parse may return null. The
 * PollData extensions at the end turn a poll into Gson JSON text and back.
 */
package ru.brivavia.domain.publications

import com.google.gson.Gson
import org.threeten.bp.OffsetDateTime
import ru.brivavia.domain.network.response.publications.PostResponse

/**
 * A feed publication. The flags after ideaData are screen state: they are not sent by the server
 * and are kept by copy().
 */
data class Post(
    val id: Long,
    val title: String?,
    val bodyHtml: String,
    val attachedFiles: AttachedFiles,
    val canDeletePost: Boolean,
    val likes: Likes,
    val createdAt: OffsetDateTime,
    val author: UserShortInfo,
    val viewsCount: Int,
    val sharedMessages: SharedMessages,
    val comments: Comments,
    val webUrl: String?,
    val url: String?,
    val messageType: MessageType,
    val isManual: Boolean,
    val isEditable: Boolean,
    val attachedWikies: AttachedWikies,
    val group: Group?,
    val attachedBadge: AttachedBadge?,
    val targetBanner: TargetBanner?,
    val attachedLink: AttachedLink?,
    val pollData: PollData?,
    val topics: Topics?,
    val ccUsers: List<UserShortInfo>?,
    val isPinned: Boolean?,
    val canPinUnpinPost: Boolean?,
    val eventData: EventData?,
    val announcementImages: AnnouncementImages?,
    val ideaData: IdeaData?,
    val isHidden: Boolean = false,
    val isVoted: Boolean = false,
    val isChangedVotedState: Boolean = false,
    var showingMenu: Boolean = false,
    var showingRevoteButton: Boolean = false,
    var isVotingBlocked: Boolean = false
) {

    /**
     * One URL per size, from ultrasmall to large, and any of them may be null.
     */
    data class Image(
        val urlUltrasmall: String?,
        val urlSmall: String?,
        val urlMedium: String?,
        val urlLarge: String?
    )

    /**
     * Only id is non-null; every other field may be absent.
     */
    data class UserShortInfo(
        val id: Long,
        val fullName: String?,
        val photoUrl: String?,
        val photoUrlX2: String?,
        val mainAlias: String?,
        val photolayerUrl: String?
    )

    /**
     * count is kept apart from users, so it does not have to equal users.size.
     */
    data class Likes(val count: Long, val users: List<UserShortInfo>)

    data class AttachedFiles(val count: Int, val attachment: List<Attachment>)

    /**
     * data holds full Post objects, so shared posts can nest inside one another.
     */
    data class SharedMessages(val count: Int, val data: List<Post>)

    /**
     * data holds the comments that came with the post; countRemains and the nullable loadMoreUrl
     * describe the rest.
     */
    data class Comments(
        val count: Int,
        val data: List<Comment>,
        val countRemains: Int,
        val loadMoreUrl: String?
    )

    /**
     * Unlike on Post, attachedFiles here is nullable, so callers must handle a comment without
     * files.
     */
    data class Comment(
        val id: Long,
        val createdAt: OffsetDateTime,
        val author: UserShortInfo,
        val bodyHtml: String,
        val isManual: Boolean,
        val isHelpful: Boolean,
        val isEditable: Boolean,
        val attachedFiles: AttachedFiles?,
        val attachedWikies: AttachedWikies,
        val likes: Likes
    )

    data class AttachedWikies(val count: Int, val data: List<AttachedWikiesShort>)

    /**
     * Every field is nullable, id included.
     */
    data class Group(val id: Long?, val title: String?, val type: String?)

    data class AttachedBadge(val id: Long, val urlImage: String?, val assignedTo: List<UserShortInfo>)

    data class TargetBanner(val url: String, val imageUrl: String?)

    data class AttachedLink(
        val url: String?,
        val title: String?,
        val description: String?,
        val urlImage: String?,
        val urlVideo: String?
    )

    data class PollData(
        val mainHtml: String,
        val allowAddOptions: Boolean,
        val isAnon: Boolean,
        val isMultipleChoice: Boolean,
        val options: List<PollOption>
    ) {
        /**
         * Everyone who voted, option by option; a user who chose several options appears once per
         * option.
         */
        val users: List<PostResponse.ShortUserInfo>
            get() = options.flatMap { it.votedUserDetails }
    }

    data class PollOption(
        val text: String,
        val votes: PollVote,
        val votedUserDetails: List<PostResponse.ShortUserInfo>
    )

    /**
     * count is kept apart from the nullable data list; isVoted belongs to this one option.
     */
    data class PollVote(val count: Int, val data: List<Long>?, val isVoted: Boolean)

    data class Topics(val count: Int, val data: List<TopicShort>)

    data class TopicShort(val label: String, val title: String)

    /**
     * attending is a var, so it can be changed on an existing EventData without copy(), and it may
     * be null.
     */
    data class EventData(
        val title: String?,
        val location: String?,
        val datetime: OffsetDateTime,
        val durationMinutes: Int,
        var attending: EventAttendanceType?
    )

    /**
     * [string] is the value the server uses for the attendance status.
     */
    enum class EventAttendanceType(val string: String) {
        /**
         * MAYBE's server value is "MaybeAttending", not its constant name, which is why parse
         * compares against string rather than name.
         */
        ATTENDING("Attending"),
        MAYBE("MaybeAttending"),
        NOT_ATTENDING("NotAttending");

        companion object {
            /**
             * The match is exact and case-sensitive, so "Attending" gives ATTENDING while
             * "attending" or any unknown value gives null.
             */
            fun parse(string: String): EventAttendanceType? = values().firstOrNull { it.string == string }
        }
    }

    data class AnnouncementImages(
        val smallImage: String?,
        val largeImage: String?,
        val ultrasmallImage: String?
    )

    /**
     * Every field is free text that may be null; status stays a raw string rather than an enum.
     */
    data class IdeaData(
        val title: String?,
        val problem: String?,
        val solution: String?,
        val results: String?,
        val status: String?
    )

    /**
     * Server message types compared without case, e.g. "PublisherEvent" is PUBLISHEREVENT. An
     * unknown or missing type is an ordinary MESSAGE.
     */
    enum class MessageType {
        MESSAGE, ANNOUNCEMENT, POLL, IDEA, BADGE, PUBLISHEREVENT, BANNER;

        companion object {
            /**
             * The name is compared without case, and a null type never equals a name. So null, ""
             * and "Unknown" all give MESSAGE, while "poll" gives POLL.
             */
            fun parse(type: String?): MessageType = values().firstOrNull { it.name.equals(type, true) } ?: MESSAGE
        }
    }
}

/**
 * Serializes the whole poll, votedUserDetails included, with a new Gson instance; toPollData reads
 * the text back.
 */
fun Post.PollData.toJSON(): String = Gson().toJson(this)

/**
 * Inverse of toJSON; if the text is not valid JSON, Gson throws instead of returning.
 */
fun String.toPollData(): Post.PollData = Gson().fromJson(this, Post.PollData::class.java)

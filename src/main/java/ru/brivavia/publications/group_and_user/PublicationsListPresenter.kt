/*
 * Loads paged publication feeds for one user, group, topic label or the news feed, and handles the
 * actions users take on those posts: liking, deleting, downloading files and answering events.
 * start or reloadPublications loads the first page through loadStartData. loadMorePublications
 * then fetches later pages using the shared page, loadMoreUrl and isNoMoreData state. Each page of
 * posts gets its menu and poll flags set, has its image URLs handed to the view for prefetching,
 * and is saved to a PublicationsBase cache. Likes update the view first and roll back if the
 * request fails.
 */
package ru.brivavia.publications.group_and_user

import androidx.collection.LongSparseArray
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.brivavia.data.databases.PublicationsBase
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.events.ChangeEventAttendanceStatus
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.publications.AddOption
import ru.brivavia.domain.publications.ChangePollVote
import ru.brivavia.domain.publications.ChangePostLike
import ru.brivavia.domain.publications.DeletePublication
import ru.brivavia.domain.publications.GetEditedPost
import ru.brivavia.domain.publications.GetGroupPublications
import ru.brivavia.domain.publications.GetPublicationsByTopicLabel
import ru.brivavia.domain.publications.GetUserPublications
import ru.brivavia.domain.publications.LoadNews
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.PostsData
import ru.brivavia.domain.publications.UpdateVotedOptions
import ru.brivavia.domain.users.User
import ru.brivavia.publications.BasePublicationsPresenter
import ru.brivavia.publications.LikesProcessor
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

/**
 * Presenter для списка публикаций пользователя, группы, метки или новостей
 */
class PublicationsListPresenter(
    private val view: View,

    private val getMyOfflineUser: GetMyOfflineUser,

    private val getUserPublications: GetUserPublications,
    private val getGroupPublications: GetGroupPublications,
    private val getPublicationsByTopicLabel: GetPublicationsByTopicLabel,
    private val loadNews: LoadNews,

    private val deletePublication: DeletePublication,
    private val changePostLike: ChangePostLike,
    changePollVote: ChangePollVote,
    private val getEditedPost: GetEditedPost,
    private val downloadFile: DownloadFile,
    private val updateVotedOptions: UpdateVotedOptions,
    private val addOption: AddOption,
    private val changeEventStatus: ChangeEventAttendanceStatus,

    @UiThread private val uiScheduler: Scheduler,

    private val userId: Long? = null,
    private val groupId: Long? = null,
    private val label: String? = null,
    private val isNews: Boolean
) : BasePublicationsPresenter(view, addOption, updateVotedOptions, uiScheduler) {
    /**
     * Zero-based page index sent with every request. It goes up by one after each successful page
     * and returns to 0 in reloadPublications.
     */
    var page = 0
    private var loadMoreUrl: String? = null
    /**
     * Set once the server returns no next URL. After that loadMorePublications stops making
     * requests until reloadPublications clears it.
     */
    private var isNoMoreData = false
    /**
     * Keys are ids of posts whose like request is still running. A key's presence makes further
     * taps on that post do nothing.
     */
    private var likeChangeBlocks = LongSparseArray<Boolean>()
    /**
     * When false the presenter is in search mode: start only loads the current user, reload does
     * not fetch, and loadMorePublications returns an empty list.
     */
    var isNotForSearch = true

    // кэширование публикаций
    private val publicationsKey: String = when {
        // userId is checked before groupId, so a presenter given both uses the user key. Label and
        // news presenters share the topics key.
        userId != null -> "KEY_USER_PUBLICATIONS"
        groupId != null -> "KEY_GROUP_PUBLICATIONS"
        else -> "KEY_TOPICS_PUBLICATIONS"
    }

    /**
     * Follows the same priority as the key. For example, groupId 42 with no userId gives the id
     * "42".
     */
    private val publicationsId: String = when {
        userId != null -> userId.toString()
        groupId != null -> groupId.toString()
        else -> label.toString()
    }

    /**
     * Cache scoped by key and id, so each feed's saved responses are kept apart.
     */
    private val publicationsBase = PublicationsBase(publicationsKey, publicationsId)


    override fun start() {
        if (isNotForSearch) {
            loadStartData()
        } else if (!isNotForSearch) {
            // Only fills myUser and loads no posts. There is no observeOn here, so the assignment
            // runs on whatever thread the use case emits on.
            loadMe()
        }
    }

    fun changeStatus(eventId: Long, status: String) {
        // The result is only logged. The view is not updated here, and this chain observes on the
        // main thread instead of uiScheduler.
        subscriptions += changeEventStatus
            .execute(ChangeEventAttendanceStatus.Params(eventId, status))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ Timber.i("Successfully changed!")}, { Timber.e(it) })
    }

    fun changeClosedPublication(postId: Long, adapterPos: Int) {
        // Fetches the edited post with no parameters. It replaces the item at adapterPos only when
        // the returned id equals postId; any other post is ignored.
        subscriptions += getEditedPost.execute(null)
            .observeOn(uiScheduler)
            .subscribe({
                if (it.id == postId) {
                    view.changePost(adapterPos, it)
                }
            }, { Timber.e(it) })
    }

    fun reloadPublications() {
        // Resets paging so the next request starts from the first page again.
        page = 0
        isNoMoreData = false
        loadMoreUrl = null

        view.clearReadMoreStates()

        if (isNotForSearch) {
            loadStartData()
        }
    }

    private fun proceedLoadMoreUrl(url: String?) {
        loadMoreUrl = url
        // A null next URL marks the last page.
        if (url == null) {
            isNoMoreData = true
        }
    }

    private fun loadMe() {
        subscriptions += getMyOfflineUser.execute(null)
            .subscribe({ myUser = it }, { Timber.e(it) })
    }

    private fun loadStartData() {

        // myUser is assigned inside flatMap before getPosts runs. That way it is ready for
        // onStartDataLoaded and for later like operations.
        subscriptions += getMyOfflineUser.execute(null)
            .flatMap { myUser = it; getPosts() }
            .observeOn(uiScheduler)
            .subscribe({
                proceedLoadMoreUrl(it.loadMoreUrl)

                // Sets the flags per post. The menu shows if the post is editable or deletable.
                // Poll data comes from the post itself, or else from its first shared message.
                // With no poll, voting is blocked and revote is hidden. If any option is voted,
                // revote shows and voting is blocked. If none are voted, both are off.
                val posts = it.posts?.map {
                    it.showingMenu = it.isEditable || it.canDeletePost
                    val pollData = it.pollData ?: if (it.sharedMessages.data.isEmpty()) null else it.sharedMessages.data[0].pollData
                    if (pollData == null) {
                        it.showingRevoteButton = false
                        it.isVotingBlocked = true
                    } else {
                        val isAnyVoted = pollData.options.map { it.votes.isVoted }.contains(true)
                        it.showingRevoteButton = isAnyVoted
                        it.isVotingBlocked = isAnyVoted
                    }
                    it
                } ?: emptyList()

                prefetch(posts)

                // An empty or missing post list shows the empty state instead of delivering data.
                if (posts.isEmpty()) {
                    view.showEmpty()
                } else {
                    view.onStartDataLoaded(myUser, posts)
                }
                // After the first page page becomes 1, so the next loadMorePublications asks for
                // page 1.
                page++

                publicationsBase.savePublicationsResponse(it)
                    .subscribe()
            }, { processError(it) })
    }

    fun loadMorePublications() {
        // The view is still called, with an empty list, when paging is finished or in search mode.
        if (isNoMoreData || !isNotForSearch) {
            view.showMorePublications(emptyList())
            return
        }
        // Passes the saved next URL together with the current page number.
        subscriptions += getPosts(loadMoreUrl)
            .observeOn(uiScheduler)
            .subscribe({
                page++
                proceedLoadMoreUrl(it.loadMoreUrl)
                // Same flag setup as the first page, so later pages behave the same way in the
                // view.
                val posts = it.posts?.map {
                    it.showingMenu = it.isEditable || it.canDeletePost
                    val pollData = it.pollData ?: if (it.sharedMessages.data.isEmpty()) null else it.sharedMessages.data[0].pollData
                    if (pollData == null) {
                        it.showingRevoteButton = false
                        it.isVotingBlocked = true
                    } else {
                        val isAnyVoted = pollData.options.map { it.votes.isVoted }.contains(true)
                        it.showingRevoteButton = isAnyVoted
                        it.isVotingBlocked = isAnyVoted
                    }
                    it
                } ?: emptyList()

                prefetch(posts)

                view.showMorePublications(posts)

                // Each loaded page is saved through publicationsBase. This subscription is not
                // added to subscriptions.
                publicationsBase.savePublicationsResponse(it)
                    .subscribe()
            }, { processError(it) })
    }

    private fun prefetch(posts: List<Post>) {
        // Gathers nullable image URLs in a fixed order, with nulls kept. For example, 2 posts with
        // one attachment each give 2 entries from each of the 8 sources, 16 in total.
        val photos = posts.map { it.announcementImages?.largeImage }
        val files = posts.flatMap { it.attachedFiles.attachment.map { it.image?.urlLarge } }
        val authorUrls = posts.map { it.author.photolayerUrl }
        val authorUrlsx2 = posts.map { it.author.photoUrlX2 }
        val linkImages = posts.map { it.attachedLink?.urlImage }
        val targetBanners = posts.map { it.targetBanner?.imageUrl }
        val videoPreviews = posts.flatMap { it.attachedFiles.attachment.map { it.videoPreview?.urlLarge } }
        val badges = posts.map { it.attachedBadge?.urlImage }
        view.prefetch(photos + files + authorUrls + authorUrlsx2 + linkImages + targetBanners + videoPreviews + badges)
    }

    private fun getPosts(loadMoreUrl: String? = null): Single<PostsData> {
        // Source priority is userId, then groupId, then label, then isNews. With none of them set,
        // the exception is thrown while the Single is being built, before any subscription.
        return when {
            userId != null -> getUserPublications.execute(GetUserPublications.Params(userId, loadMoreUrl, page, emptyList()))
            groupId != null -> getGroupPublications.execute(GetGroupPublications.Params(groupId, loadMoreUrl, page))
            label != null -> getPublicationsByTopicLabel.execute(GetPublicationsByTopicLabel.Params(label, loadMoreUrl, page))
            isNews -> loadNews.execute(LoadNews.Params(loadMoreUrl, page))
            else -> throw IllegalArgumentException("userId / groupId / label / isNews is required")
        }
    }

    fun deletePublication(postId: Long, adapterPos: Int) {
        // The dialog opens before the request, and doAfterTerminate closes it after either success
        // or error.
        view.showLoadingDialog()
        subscriptions.add(deletePublication.execute(DeletePublication.Params(postId))
            .observeOn(uiScheduler)
            .doAfterTerminate { view.dismissLoadingDialog() }
            .subscribe({ view.onPublicationDeleted(adapterPos) }, { processError(it) }))
    }

    fun changeLikeState(post: Post, adapterPos: Int) {
        // A pending request for this post makes the tap do nothing. The key is removed once the
        // request terminates.
        if (likeChangeBlocks.indexOfKey(post.id) >= 0) return
        likeChangeBlocks.put(post.id, true)
        // value will be removed from cache after processing

        val like = LikesProcessor.isLikedByMe(myUser.id, post)
        // The view flips at once. ChangePostLike receives like, the state from before the tap.
        val newState = changeViewLikeState(post, adapterPos, like)

        subscriptions.add(changePostLike.execute(ChangePostLike.Params(like, post.id))
            .observeOn(uiScheduler)
            .doAfterTerminate { removeChangeBlock(likeChangeBlocks, post.id) }
            .subscribe({}, {
                Timber.e(it)
                // Rollback: passing !like flips the state again. For example, if like was false,
                // the post first shows as liked, and a failure here shows it as not liked again.
                changeViewLikeState(newState, adapterPos, !like)
            }))
    }

    private fun changeViewLikeState(post: Post, adapterPos: Int, isLiked: Boolean): Post {
        // Builds a copy with its likes changed to !isLiked and shows it. The copy is returned so a
        // rollback can start from the state now on screen.
        val newPost = post.copy(likes = LikesProcessor.proceedLikeChange(myUser, post, !isLiked))
        view.changePost(adapterPos, newPost)
        return newPost
    }

    fun downloadFile(sourceUrl: String, filename: String) {
        // Success is ignored and errors go to processError.
        subscriptions.add(downloadFile.execute(DownloadFile.Params(sourceUrl, filename))
            .observeOn(uiScheduler)
            .subscribe({}, { processError(it) }))
    }

    /**
     * View callbacks this presenter needs beyond those of the base presenter.
     */
    interface View : BasePublicationsPresenter.View {
        fun showLoadingDialog()
        fun dismissLoadingDialog()
        fun onPublicationDeleted(adapterPos: Int)
        fun changePost(adapterPos: Int, post: Post)
        fun onStartDataLoaded(user: User, publications: List<Post>)
        fun showMorePublications(publications: List<Post>)
        fun prefetch(urls: List<String?>)
        fun clearReadMoreStates()
    }
}

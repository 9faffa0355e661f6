/*
 * Drives the main publications feed screen by turning user actions into use-case calls and pushing
 * the results to the View. Startup reads the saved feed type, loads the offline user, then fetches
 * announcements, the first feed page and head tags together. Paging shares loadMoreUrl, page and
 * isNoMoreData, which every reload resets before asking getPublications again. Post actions (like,
 * hide, delete, poll refresh) update single adapter positions through View.changePost. myUser is
 * set during startup, so the MY feed and likes depend on loadStartData having succeeded first.
 */
package ru.brivavia.publications

import androidx.collection.LongSparseArray
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import ru.brivavia.data.databases.PublicationsBase
import ru.brivavia.domain.announcements.GetAnnouncements
import ru.brivavia.domain.auth.GetMyOfflineUser
import ru.brivavia.domain.events.ChangeEventAttendanceStatus
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.network.response.announcements.Announcement
import ru.brivavia.domain.network.response.announcements.AnnouncementSource
import ru.brivavia.domain.network.response.publications.HeadTag
import ru.brivavia.domain.publications.AddOption
import ru.brivavia.domain.publications.ChangePollVote
import ru.brivavia.domain.publications.ChangePostLike
import ru.brivavia.domain.publications.DeletePublication
import ru.brivavia.domain.publications.GetAllPublications
import ru.brivavia.domain.publications.GetEditedPost
import ru.brivavia.domain.publications.GetHeadTags
import ru.brivavia.domain.publications.GetMyFollowingPublications
import ru.brivavia.domain.publications.GetPostStartRequestType
import ru.brivavia.domain.publications.GetRecommendedPublications
import ru.brivavia.domain.publications.GetUserPublications
import ru.brivavia.domain.publications.HideAllUserPublications
import ru.brivavia.domain.publications.HidePublication
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.PostsData
import ru.brivavia.domain.publications.SavePostStartRequestType
import ru.brivavia.domain.publications.UpdateFeedType
import ru.brivavia.domain.publications.UpdateVotedOptions
import ru.brivavia.domain.users.GetOfflineState
import ru.brivavia.domain.users.User
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class MainPublicationsListPresenter(
        private val view: View,
        private val getMyOfflineUser: GetMyOfflineUser,
        private val getUserPublications: GetUserPublications,
        private val getAllPublications: GetAllPublications,
        private val getMyFollowingPublications: GetMyFollowingPublications,
        private val getRecommendedPublications: GetRecommendedPublications,
        private val updateFeedType: UpdateFeedType,
        private val deletePublication: DeletePublication,
        private val hidePublication: HidePublication,
        private val hideAllUserPublications: HideAllUserPublications,
        private val changePostLike: ChangePostLike,
        changePollVote: ChangePollVote,
        private val getEditedPost: GetEditedPost,
        private val getHeadTags: GetHeadTags,
        private val downloadFile: DownloadFile,
        private val savePostStartRequestType: SavePostStartRequestType,
        private val getPostStartRequestType: GetPostStartRequestType,
        private val getAnnouncements: GetAnnouncements,
        private val getOfflineState: GetOfflineState,
        private val updateVotedOptions: UpdateVotedOptions,
        private val addOption: AddOption,
        private val changeEventStatus: ChangeEventAttendanceStatus,
        @UiThread private val uiScheduler: Scheduler
) : BasePublicationsPresenter(view, addOption, updateVotedOptions, uiScheduler) {

    /**
     * Assigned in loadStartData's first flatMap, keyed by the canonical feed type name; reading it
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var publicationsBase: PublicationsBase
    /**
     * Only a default until loadStartData replaces it with the saved start type.
     */
    private var publicationsType = PublicationsType.RECOMMENDED
    /**
     * Sent with each page request; a null reply from the server marks the feed as exhausted.
     */
    private var loadMoreUrl: String? = null
    /**
     * Once true, loadPublications stops asking the server until a reload clears it.
     */
    private var isNoMoreData = false
    /**
     * Counts pages loaded since the last reset; it rises by one only after a page arrives
     * successfully.
     */
    private var page = 0
    // A next page still loading when the feed starts again would move page on after its reset.
    private var loadMoreDisposable: Disposable? = null
    /**
     * Set by loadState from the offline user's createAnnouncementsAllowed flag.
     */
    var isMeGlobalAdmin = false
    /**
     * Tag ids passed to every page request; onTagClick toggles them, and start and reloadStartData
     * empty them.
     */
    private var selectedTags = arrayListOf<Long>()
    /**
     * Post ids whose like request is still running, so repeated taps on the same post are ignored
     * until it ends.
     */
    private var likeChangeBlocks = LongSparseArray<Boolean>()

    override fun start() {
        selectedTags = arrayListOf()
        loadStartData()
    }

    /**
     * Toggles the tag in or out of the filter and restarts paging for the current feed type from
     * page 0.
     */
    fun onTagClick(id: Long) {
        if (selectedTags.contains(id)) selectedTags.remove(id) else selectedTags.add(id)
        reloadPublications(publicationsType)
    }

    /**
     * The result only goes to the log; nothing on screen changes here.
     */
    fun changeStatus(eventId: Long, status: String) {
        subscriptions += changeEventStatus.execute(ChangeEventAttendanceStatus.Params(eventId, status))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { Timber.i("Successfully changed!") },
                        { Timber.e(it) }
                )
    }

    fun loadState() {
        // Subscribed on the io scheduler with no observeOn, so the flag is written on that thread.
        subscriptions += getOfflineState.execute(null)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            if (it != null) {
                                // A missing user leaves the flag false.
                                isMeGlobalAdmin = it.user?.createAnnouncementsAllowed ?: false
                            }
                        },
                        { Timber.e(it) }
                )
    }

    /**
     * Re-reads the edited post and replaces it at adapterPos only if its id still matches postId,
     * so a stale result for another post is dropped.
     */
    fun changeClosedPublication(postId: Long, adapterPos: Int) {
        Timber.i("Change closed post")
        subscriptions += getEditedPost
                .execute(null)
                .observeOn(uiScheduler)
                .subscribe(
                        { post ->
                            if (post.id == postId) {
                                // Poll data comes from the post itself or, failing that, from its
                                // first shared message.
                                val pollData = post.pollData ?: post.sharedMessages.data.firstOrNull()?.pollData
                                // Unlike the feed-loading paths, missing poll data makes isVoted
                                // true here, so such a post shows the revote button and is
                                // blocked.
                                val isVoted = pollData?.options?.map { it.votes.isVoted }?.contains(true) ?: true
                                post.showingRevoteButton = isVoted
                                post.isVotingBlocked = isVoted
                                view.changePost(adapterPos, post)
                            }
                        },
                        { Timber.e(it) }
                )
    }

    /**
     * Clears the paging state, tag filter and read-more states, then reloads everything including
     * announcements and tags.
     */
    fun reloadStartData() {
        isNoMoreData = false
        loadMoreUrl = null
        page = 0
        selectedTags = arrayListOf()
        view.clearReadMoreStates()
        loadStartData()
    }

    fun handlePublicationsTypeUpdate(publicationsType: PublicationsType) {
        // The view and the list switch only after the server accepts the new feed type; on failure
        // the old type stays.
        subscriptions += updateFeedType.execute(UpdateFeedType.Params(publicationsType.toCanonicalName()))
                .observeOn(uiScheduler)
                .subscribe({
                    view.updatePublicationsType(publicationsType)
                    reloadPublications(publicationsType)
                }, this::processError)
    }

    /**
     * Also re-saves the type through setPublicationsType, and cancels any next-page request still
     * loading so it cannot move paging on after the reset.
     */
    private fun reloadPublications(publicationsType: PublicationsType) {
        setPublicationsType(publicationsType)
        loadMoreDisposable?.dispose()
        isNoMoreData = false
        loadMoreUrl = null
        page = 0
        loadPublications()
    }

    fun loadAnnouncements() {
        subscriptions += getAnnouncements.execute(GetAnnouncements.Params())
                .observeOn(uiScheduler)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            // Stories come from the last source without groupDetail; every source
                            // with groupDetail becomes a source. For [A(no group), B(group), C(no
                            // group)], stories are C's and sources are [B].
                            val news = it.lastOrNull { it.groupDetail == null }
                            val groups = it.filter { it.groupDetail != null }
                            view.loadSourcesAndStories(groups, news?.announcements)
                        },
                        { Timber.e(it) }
                )
    }

    /**
     * Concatenates eight kinds of image URL, one kind after another, and keeps nulls. Two posts
     * with one attachment each give 16 entries.
     */
    private fun prefetch(publications: List<Post>) {
        val urls = publications.map { it.announcementImages?.largeImage } +
                publications.flatMap { it.attachedFiles.attachment.map { it.image?.urlLarge } } +
                publications.map { it.author.photolayerUrl } +
                publications.map { it.author.photoUrlX2 } +
                publications.map { it.attachedLink?.urlImage } +
                publications.map { it.targetBanner?.imageUrl } +
                publications.flatMap { it.attachedFiles.attachment.map { it.videoPreview?.urlLarge } }+
                publications.map{it.attachedBadge?.urlImage}
        view.prefetch(urls)
    }

    private fun loadStartData() {
        // The loading state is shown first, and showContent replaces it only when all three
        // startup requests succeed.
        view.showLoading()
        loadMoreDisposable?.dispose()
        // Only page is reset here; start() does not clear isNoMoreData or loadMoreUrl.
        page = 0

        subscriptions += getPostStartRequestType.execute(null)
                .flatMap {
                    // Saving the type happens as a side effect of setting it, before
                    // PublicationsBase is built from it.
                    setPublicationsType(PublicationsType.parse(it))
                    publicationsBase = PublicationsBase("KEY_MAIN_PUBLICATIONS", publicationsType.toCanonicalName())
                    // myUser must be stored before getPublications runs, because the MY feed reads
                    // myUser.id.
                    getMyOfflineUser.execute(null)
                }
                .flatMap { myUser ->
                    this.myUser = myUser
                    // zip succeeds only if announcements, the first page and head tags all
                    // succeed; any single error goes to processError and nothing is shown.
                    Single.zip(
                            getAnnouncements.execute(GetAnnouncements.Params()),
                            getPublications(),
                            getHeadTags.execute(GetHeadTags.Params()),
                            Function3 { t1: List<AnnouncementSource>,
                                        t2: PostsData,
                                        t3: List<HeadTag> -> Triple(t1, t2, t3) })
                }
                .observeOn(uiScheduler)
                .subscribe(
                        { (announcements, publications, tags) ->
                            view.showContent()
                            loadMoreUrl = publications.loadMoreUrl
                            if (loadMoreUrl == null) isNoMoreData = true
                            // The first page counts as page 1, so the next loadPublications call
                            // asks for page 1 with the returned loadMoreUrl.
                            page++

                            val loadedPublications = publications.posts.orEmpty().map {
                                // The menu shows when the post can be either edited or deleted.
                                it.showingMenu = it.isEditable || it.canDeletePost
                                // Same fallback as elsewhere: the post's own poll, else the first
                                // shared message's poll, else null.
                                val pollData = if (it.pollData == null) (if (it.sharedMessages.data.isEmpty()) null else it.sharedMessages.data[0].pollData) else it.pollData
                                // Without a poll, both vote flags are cleared.
                                if (pollData == null) {
                                    it.showingRevoteButton = false
                                    it.isVotingBlocked = false
                                } else {
                                    // A poll counts as voted when any of its options has isVoted;
                                    // votes on three options [false, true, false] give true, which
                                    // shows revote and blocks voting.
                                    val isVoted = pollData.options.map { it.votes.isVoted }.contains(true)
                                    it.showingRevoteButton = isVoted
                                    it.isVotingBlocked = isVoted
                                }
                                return@map it
                            }
                            prefetch(loadedPublications)
                            val news = announcements.lastOrNull { it.groupDetail == null }
                            val groups = announcements.filter { it.groupDetail != null }
                            view.onStartDataLoaded(myUser,
                                    loadedPublications,
                                    publicationsType,
                                    groups,
                                    news?.announcements,
                                    tags,
                                    false)
                        }, this::processError)
    }

    /**
     * Appends the next page to the list; after the last page it answers with an empty list and
     * sends no request.
     */
    fun loadPublications() {
        if (isNoMoreData) {
            view.showMorePublications(emptyList())
            return
        }

        subscriptions += getPublications()
                .observeOn(uiScheduler)
                .subscribe(
                        {
                            // loadMoreUrl is stored before page is bumped, and both feed the next
                            // getPublications call.
                            loadMoreUrl = it.loadMoreUrl
                            page++
                            if (loadMoreUrl == null) isNoMoreData = true
                            // Applies the same menu and poll flag rules as loadStartData.
                            val loadedPublications = it.posts.orEmpty().map {
                                it.showingMenu = it.isEditable || it.canDeletePost
                                val pollData = if (it.pollData == null) (if (it.sharedMessages.data.isEmpty()) null else it.sharedMessages.data[0].pollData) else it.pollData
                                if (pollData == null) {
                                    it.showingRevoteButton = false
                                    it.isVotingBlocked = false
                                } else {
                                    val isVoted = pollData.options.map { it.votes.isVoted }.contains(true)
                                    it.showingRevoteButton = isVoted
                                    it.isVotingBlocked = isVoted
                                }
                                Timber.i("isVotingBlocked=${it.isVotingBlocked}")
                                return@map it
                            }
                            prefetch(loadedPublications)
                            // The disposable is kept in loadMoreDisposable so that loadStartData
                            // and reloadPublications can cancel this request.
                            view.showMorePublications(loadedPublications)
                        }, this::processError).also { loadMoreDisposable = it }

    }

    /**
     * Removes the row only after the server confirms the delete.
     */
    fun deletePublication(postId: Long, adapterPos: Int) {
        subscriptions += deletePublication.execute(DeletePublication.Params(postId))
                .observeOn(uiScheduler)
                .subscribe(
                        { view.deletePublication(adapterPos) },
                        this::processError
                )
    }

    /**
     * The row is replaced by a hidden copy of the post at the same position, not removed.
     */
    fun hidePublication(post: Post, position: Int) {
        subscriptions += hidePublication.execute(HidePublication.Params(post.id, true))
                .observeOn(uiScheduler)
                .subscribe({
                    val newPost = post.copy(isHidden = true)
                    view.changePost(position, newPost)
                }, this::processError)
    }

    /**
     * Sends the same request as hidePublication with the flag false and puts the unhidden copy
     * back.
     */
    fun cancelHidePublication(post: Post, position: Int) {
        subscriptions += hidePublication.execute(HidePublication.Params(post.id, false))
                .observeOn(uiScheduler)
                .subscribe({
                    val newPost = post.copy(isHidden = false)
                    view.changePost(position, newPost)
                }, this::processError)
    }

    /**
     * After hiding every post by the author, it shows a toast with the author id and reloads the
     * whole feed.
     */
    fun hideAllUserPublications(post: Post) {
        subscriptions += hideAllUserPublications.execute(HideAllUserPublications.Params(post.author.id, true))
                .observeOn(uiScheduler)
                .subscribe({
                    view.showToast(post.author.id)
                    reloadStartData()
                }, this::processError)
    }

    /**
     * No screen update follows; the request is sent and only errors are handled.
     */
    fun cancelHideAllUserPublications(post: Post, position: Int) {
        subscriptions += hideAllUserPublications.execute(HideAllUserPublications.Params(post.author.id, false))
                .observeOn(uiScheduler)
                .subscribe({ }, this::processError)
    }

    /**
     * Updates the view optimistically before the request. On error it flips the already changed
     * post back, and doAfterTerminate clears the block after either outcome.
     */
    fun changeLikeState(post: Post, adapterPos: Int) {
        if (likeChangeBlocks.indexOfKey(post.id) >= 0) return
        likeChangeBlocks.put(post.id, true)
        // This like state is read before the change, and it is sent to the server as
        // ChangePostLike's first argument.
        val isLikedByMe = LikesProcessor.isLikedByMe(myUser.id, post)
        val newPost = changeViewLikeState(post, adapterPos, isLikedByMe)
        subscriptions += changePostLike.execute(ChangePostLike.Params(isLikedByMe, post.id))
                .observeOn(uiScheduler)
                .doAfterTerminate { removeChangeBlock(likeChangeBlocks, post.id) }
                .subscribe(
                        { },
                        {
                            Timber.e(it)
                            // Reverts from newPost, the already updated copy, with the opposite
                            // flag, so the second proceedLikeChange undoes the first.
                            changeViewLikeState(newPost, adapterPos, !isLikedByMe)
                        }
                )
    }

    /**
     * Passes !like to proceedLikeChange, so a call with like = true uses false there, and a call
     * with like = false uses true.
     */
    private fun changeViewLikeState(post: Post, adapterPos: Int, like: Boolean): Post {
        val likedPost = post.copy(
                likes = LikesProcessor.proceedLikeChange(myUser, post, !like)
        )
        view.changePost(adapterPos, likedPost)
        return likedPost
    }

    fun downloadFile(sourceUrl: String, filename: String) {
        subscriptions += downloadFile.execute(DownloadFile.Params(sourceUrl, filename))
                .observeOn(uiScheduler)
                .subscribe({}, this::processError)
    }

    /**
     * Read-only access for other classes in the module; setting goes through setPublicationsType
     * so the choice is always saved too.
     */
    internal fun getPublicationsType() = publicationsType

    /**
     * Every type change also fires a save request, including reloads that keep the same type.
     */
    private fun setPublicationsType(publicationsType: PublicationsType) {
        this.publicationsType = publicationsType
        savePostStartRequestType()
    }

    /**
     * Picks the use case for the current feed type. Each gets the current cursor, page and a copy
     * of the selected tags, so later tag toggles do not change a request already built.
     */
    private fun getPublications(): Single<PostsData> {
        return when (publicationsType) {
            PublicationsType.RECOMMENDED -> getRecommendedPublications.execute(GetRecommendedPublications.Params(loadMoreUrl, page, selectedTags.toList()))
            PublicationsType.MY -> getUserPublications.execute(GetUserPublications.Params(myUser.id, loadMoreUrl, page, selectedTags.toList()))
            PublicationsType.ALL -> getAllPublications.execute(GetAllPublications.Params(loadMoreUrl, page, selectedTags.toList()))
            PublicationsType.FOLLOWING -> getMyFollowingPublications.execute(GetMyFollowingPublications.Params(loadMoreUrl, page, selectedTags.toList()))
        }
    }

    /**
     * Saves the numeric id from getId(), while handlePublicationsTypeUpdate sends
     * toCanonicalName(). Errors are only logged.
     */
    private fun savePostStartRequestType() {
        subscriptions += savePostStartRequestType.execute(SavePostStartRequestType.Params(publicationsType.getId()))
                .observeOn(uiScheduler)
                .subscribe({}, { Timber.e(it) })
    }

    /**
     * Screen callbacks this presenter invokes on top of the base presenter's View.
     */
    interface View : BasePublicationsPresenter.View {
        /**
         * Called once per startup load; this presenter always passes isOffline as false.
         */
        fun onStartDataLoaded(user: User,
                              publications: List<Post>,
                              publicationsType: PublicationsType,
                              sources: List<AnnouncementSource>,
                              stories: List<Announcement>?,
                              tags: List<HeadTag>,
                              isOffline: Boolean)

        /**
         * Gets an empty list when no more pages exist.
         */
        fun showMorePublications(publications: List<Post>)
        fun showLoading()
        fun showContent()
        fun updatePublicationsType(publicationsType: PublicationsType)
        fun deletePublication(adapterPos: Int)
        fun changePost(adapterPos: Int, post: Post)
        fun clearReadMoreStates()
        fun loadSourcesAndStories(sources: List<AnnouncementSource>, stories: List<Announcement>?)
        fun showToast(userId: Long)
        /**
         * The list may contain nulls for posts lacking a given image.
         */
        fun prefetch(urls: List<String?>)
    }

}

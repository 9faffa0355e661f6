/*
 * Writes a new post, edits an existing one, or reposts one, depending on the extras in the
 * starting intent. onCreate builds one presenter from those extras, copies the group rights and
 * any shared content into it, and then starts it. The presenter answers through the View methods
 * to switch fields, fill in data and report the result. Fields for the other modes live in one
 * layout and are shown or hidden per mode. Pickers open for results under the REQUEST_ codes, and
 * their answers go back to the presenter in onActivityResult.
 */
package ru.brivavia.publications.post

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_edit_post.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import java.io.File
import java.util.Calendar

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.fromHtmlCompat
import ru.brivavia.base.extensions.setTextWithSelection
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post
import ru.brivavia.fullscreenimage.FullScreenActivity
import ru.brivavia.group.list.GroupsListActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.post.choose_badge.ChooseBadgeActivity
import ru.brivavia.publications.post.delegates.TopMenuDelegate
import ru.brivavia.publications.post.delegates.TopMenuEnum
import ru.brivavia.publications.post.delegates.TopMenuItem
import ru.brivavia.publications.post.delegates.TopMenuItems
import ru.brivavia.publications.publication.initAttachmentLists
import ru.brivavia.publications.publication.photo.AttachPhotoActivity
import ru.brivavia.publications.publication.tag.PickTopicActivity
import ru.brivavia.publications.publication.user.PickUserActivity

/**
 * The post editor. A new post (in one of six modes, with attachments, hashtags, mentions and a
 * target group) goes through CreatePostPresenter, an edit of an existing post through
 * EditPostPresenter, a repost through SharePostPresenter.
 */
class EditPostActivity : BaseActivity(), LoadState, AbsEditPostPresenter.View {

    companion object {
        private const val EXTRA_POST_ID = "ru.cherkizovo.extra.POST_ID"
        private const val EXTRA_SHARED_POST_ID = "ru.cherkizovo.extra.SHARED_POST_ID"
        private const val EXTRA_GROUP_ID = "ru.cherkizovo.extra.GROUP_ID"
        private const val EXTRA_GROUP_NAME = "ru.cherkizovo.extra.GROUP_NAME"
        private const val EXTRA_CAN_PUBLISH_ANNOUNCEMENTS = "ru.cherkizovo.extra.CAN_PUBLISH_ANNOUNCEMENTS"
        private const val EXTRA_CAN_PUBLISH_ORDINARY = "ru.cherkizovo.extra.CAN_PUBLISH_ORDINARY"
        private const val EXTRA_TEXT = "ru.cherkizovo.extra.TEXT"
        private const val EXTRA_IMAGE = "ru.cherkizovo.extra.IMAGE"
        private const val EXTRA_IMAGES = "ru.cherkizovo.extra.IMAGES"
        private const val EXTRA_VIDEO = "ru.cherkizovo.extra.VIDEO"
        private const val EXTRA_VIDEOS = "ru.cherkizovo.extra.VIDEOS"
        private const val EXTRA_DOCUMENT = "ru.cherkizovo.extra.DOCUMENT"
        private const val EXTRA_DOCUMENTS = "ru.cherkizovo.extra.DOCUMENTS"
        /**
         * Each code must be different, because onActivityResult tells the answers apart only by
         * this number.
         */
        private const val REQUEST_GROUP = 1
        private const val REQUEST_TOPIC = 2
        private const val REQUEST_MENTION = 3
        private const val REQUEST_AWARD_USER = 4
        private const val REQUEST_BADGE = 5
        private const val REQUEST_PHOTOS = 6
        private const val REQUEST_GALLERY = 7

        /**
         * A null flag leaves the decision to the user's own rights.
         */
        fun createPost(
            context: Context,
            groupId: Long?,
            groupName: String?,
            canPublishAnnouncements: Boolean?,
            canPublishOrdinary: Boolean? = null
        ): Intent = Intent(context, EditPostActivity::class.java).apply {
            // The group id is stored only when given. onCreate checks hasExtra, so an absent id
            // leaves the presenter's own value unchanged.
            groupId?.let { putExtra(EXTRA_GROUP_ID, it) }
            putExtra(EXTRA_GROUP_NAME, groupName)
            canPublishAnnouncements?.let { putExtra(EXTRA_CAN_PUBLISH_ANNOUNCEMENTS, it) }
            canPublishOrdinary?.let { putExtra(EXTRA_CAN_PUBLISH_ORDINARY, it) }
        }

        /**
         * EXTRA_POST_ID alone makes buildPresenter choose EditPostPresenter. It is checked before
         * the shared post id.
         */
        fun editPost(context: Context, postId: Long): Intent =
            Intent(context, EditPostActivity::class.java).putExtra(EXTRA_POST_ID, postId)

        /**
         * The share intents pass null rights, so neither rights extra is stored and the presenter
         * keeps its own defaults. The shared post id then makes buildPresenter choose
         * SharePostPresenter.
         */
        fun sharePost(context: Context, postId: Long, groupId: Long, groupName: String?): Intent =
            createPost(context, groupId, groupName, null).putExtra(EXTRA_SHARED_POST_ID, postId)

        /**
         * Intents carrying only text or files still get CreatePostPresenter. onCreate hands the
         * content to it, and it is read in showVideoButton.
         */
        fun shareText(context: Context, groupId: Long, groupName: String?, text: String): Intent =
            createPost(context, groupId, groupName, null).putExtra(EXTRA_TEXT, text)

        fun shareImage(context: Context, groupId: Long, groupName: String?, image: Parcelable): Intent =
            createPost(context, groupId, groupName, null).putExtra(EXTRA_IMAGE, image)

        fun shareImages(context: Context, groupId: Long, groupName: String?, images: ArrayList<Parcelable>): Intent =
            createPost(context, groupId, groupName, null).putParcelableArrayListExtra(EXTRA_IMAGES, images)

        fun shareVideo(context: Context, groupId: Long, groupName: String?, video: Parcelable): Intent =
            createPost(context, groupId, groupName, null).putExtra(EXTRA_VIDEO, video)

        fun shareVideos(context: Context, groupId: Long, groupName: String?, videos: ArrayList<Parcelable>): Intent =
            createPost(context, groupId, groupName, null).putParcelableArrayListExtra(EXTRA_VIDEOS, videos)

        fun shareDocument(context: Context, groupId: Long, groupName: String?, document: Parcelable): Intent =
            createPost(context, groupId, groupName, null).putExtra(EXTRA_DOCUMENT, document)

        fun shareDocuments(context: Context, groupId: Long, groupName: String?, documents: ArrayList<Parcelable>): Intent =
            createPost(context, groupId, groupName, null).putParcelableArrayListExtra(EXTRA_DOCUMENTS, documents)

        /**
         * The id of the post written or edited; null when the result carries none.
         */
        fun unpackPostId(data: Intent?): Long? = data?.takeIf { it.hasExtra(EXTRA_POST_ID) }?.getLongExtra(EXTRA_POST_ID, -1)
    }

    /**
     * These come from LoadState. onCreate runs initCrossFadeAnimator and addLoadAndErrorViews
     * before any switch between content, loading and error.
     */
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    /**
     * The content view that the loading and error states swap with.
     */
    override val mainView: View get() = svContent

    /**
     * Set once in onCreate by buildPresenter. Every listener and callback reads it, so none may
     * run before that point.
     */
    private lateinit var presenter: AbsEditPostPresenter
    /**
     * Holds TopMenuItem entries, and the mode callback casts the tapped one back to that type.
     */
    private val menuAdapter = DelegationAdapter()
    /**
     * Holds only Uri values, and publish casts them back to Uri.
     */
    private val mediaAdapter = DelegationAdapter()
    /**
     * Holds only Attachment values, and publish sends each one's url as a Uri.
     */
    private val filesAdapter = DelegationAdapter()
    private var groupName: String? = null
    /**
     * Set by displayGroupsSelection. It only picks the text showGroupName shows when no group name
     * is known.
     */
    private var canPublishToNetwork = false
    /**
     * While true, resetTopMenu ignores the items it gets and keeps the announcement-only menu.
     */
    private var isOnlyAnnouncement = false

    /**
     * Only a new post has modes other than POST, so only this presenter is asked for them.
     */
    private val createPresenter: CreatePostPresenter get() = presenter as CreatePostPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_post)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened EditPost")

        // The order matters. The presenter must exist before its fields are set, and the fields
        // must be set before start and the video check, since those may read them.
        presenter = buildPresenter()
        // The -1 default is never used, because the key is read only when present.
        if (intent.hasExtra(EXTRA_GROUP_ID)) presenter.groupId = intent.getLongExtra(EXTRA_GROUP_ID, -1)
        groupName = intent.getStringExtra(EXTRA_GROUP_NAME)
        if (intent.hasExtra(EXTRA_CAN_PUBLISH_ANNOUNCEMENTS)) {
            presenter.isAnnouncementCreatingAllowedInGroup = intent.getBooleanExtra(EXTRA_CAN_PUBLISH_ANNOUNCEMENTS, false)
        }
        if (intent.hasExtra(EXTRA_CAN_PUBLISH_ORDINARY)) {
            presenter.isOrdinaryStuffCreatingAllowedInGroup = intent.getBooleanExtra(EXTRA_CAN_PUBLISH_ORDINARY, false)
        }
        // A missing extra reads as null, so only the content that was actually shared is non-null.
        presenter.textPlainContent = intent.getStringExtra(EXTRA_TEXT)
        presenter.imageContent = intent.getParcelableExtra(EXTRA_IMAGE)
        presenter.multipleImageContent = intent.getParcelableArrayListExtra(EXTRA_IMAGES)
        presenter.videoContent = intent.getParcelableExtra(EXTRA_VIDEO)
        presenter.multipleVideoContent = intent.getParcelableArrayListExtra(EXTRA_VIDEOS)
        presenter.documentContent = intent.getParcelableExtra(EXTRA_DOCUMENT)
        presenter.multipleDocumentContent = intent.getParcelableArrayListExtra(EXTRA_DOCUMENTS)

        initRecyclerViews()
        setListeners()
        // Two empty option fields are added up front, so a poll starts with options 1 and 2.
        addPollOption()
        addPollOption()
        // Content is shown first; the presenter may switch to loading through showLoading.
        switchToMain()
        presenter.start()
        // Its answer comes back through showVideoButton, which then hands the shared content to
        // the presenter.
        presenter.checkIfVideoAvailable()
    }

    /**
     * The presence of an extra picks the presenter. A post id wins over a shared post id, and with
     * neither the post is new. All three get the same data sources and sharing handlers.
     */
    private fun buildPresenter(): AbsEditPostPresenter {
        val uiScheduler = Injection.uiScheduler
        val photoDataSource = Injection.providePhotoDataSource(this)
        val videoDataSource = Injection.provideVideoDataSource(this)
        val fileDataSource = Injection.provideFileDataSource(this)
        val handleFileFromSharing = Injection.provideHandleFileFromSharing(this)
        val handlePhotosFromSharing = Injection.provideHandlePhotosFromSharing(this)
        val compressVideosFromSharing = Injection.provideCompressVideosFromSharing(this)
        val localDataSource = Injection.provideLocalDataSource(this)
        return when {
            intent.hasExtra(EXTRA_POST_ID) -> EditPostPresenter(this, uiScheduler, photoDataSource, videoDataSource,
                fileDataSource, handleFileFromSharing, handlePhotosFromSharing, compressVideosFromSharing,
                Injection.provideGetPostWithPlainText(),
                Injection.provideEditPublication(),
                Injection.provideEditAnnouncement(),
                Injection.provideSaveEditedPost(this),
                localDataSource
            ).apply { setPostId(intent.getLongExtra(EXTRA_POST_ID, -1)) }

            intent.hasExtra(EXTRA_SHARED_POST_ID) -> SharePostPresenter(this, uiScheduler, photoDataSource, videoDataSource,
                fileDataSource, handleFileFromSharing, handlePhotosFromSharing, compressVideosFromSharing,
                Injection.provideCreateRepostPublication(),
                Injection.provideGetPostWithPlainText(),
                localDataSource
            ).apply { sharedPostId = intent.getLongExtra(EXTRA_SHARED_POST_ID, -1) }

            else -> CreatePostPresenter(this, uiScheduler, photoDataSource, videoDataSource,
                fileDataSource, handleFileFromSharing, handlePhotosFromSharing, compressVideosFromSharing,
                Injection.provideGetOfflineState(this),
                Injection.provideCreateAnnouncementUseCase(),
                Injection.provideCreateBadgePublicationUseCase(),
                Injection.provideCreatePublicationUseCase(),
                Injection.provideCreateIdeaUseCase(),
                Injection.provideCreateEventUseCase(),
                Injection.provideCreatePollUseCase(),
                Injection.provideUploadFiles(this),
                localDataSource
            )
        }
    }

    private fun initRecyclerViews() {
        // NO_POSITION comes when the tapped holder is no longer bound to an item. That tap is
        // ignored, since the item cannot be looked up.
        menuAdapter.delegatesManager.addDelegate(TopMenuDelegate(this) { position ->
            if (position != RecyclerView.NO_POSITION) {
                Amplitude.getInstance().logEvent("EditPost: changed mode")
                presenter.changeScreenMode(menuAdapter.items[position] as TopMenuItem)
            }
        })
        rvTopMenu.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvTopMenu.adapter = menuAdapter

        // Gallery answers for the attached media come back under REQUEST_GALLERY, and
        // onActivityResult reads them as FullScreenActivity photos.
        initAttachmentLists(mediaAdapter, rvAttachedMedia, filesAdapter, rvAttachedFiles, REQUEST_GALLERY)
    }

    private fun setListeners() {
        // The photo screen answers with file paths, which become file Uris in onActivityResult.
        ivAttachPhoto.onClick { startActivityForResult(AttachPhotoActivity.getIntent(this), REQUEST_PHOTOS) }
        ivAttachVideo.onClick {
            chooseSource({ presenter.makeVideoByCamera(this) }, { presenter.pickVideoFromGallery(this) })
        }
        ivAttachFile.onClick { presenter.pickFileFromSystem(this) }
        ivAnnouncementImage.onClick {
            chooseSource({ presenter.makePhotoByCamera(this, true) }, { presenter.pickPhotoFromGallery(this, true) })
        }
        tvHashtag.onClick { startActivityForResult(PickTopicActivity.navigate(this), REQUEST_TOPIC) }
        // The same user picker opens under two codes. The code alone decides whether the picked
        // user becomes a mention in the text or the person given the award.
        tvMention.onClick { startActivityForResult(PickUserActivity.navigate(this), REQUEST_MENTION) }
        tvAwardUser.onClick { startActivityForResult(PickUserActivity.navigate(this), REQUEST_AWARD_USER) }
        vgBadge.onClick { startActivityForResult(ChooseBadgeActivity.createIntent(this), REQUEST_BADGE) }
        tvGroup.onClick { startActivityForResult(GroupsListActivity.forPublishInGroup(this), REQUEST_GROUP) }
        tvStartDate.onClick { pickDate(true) }
        tvFinishDate.onClick { pickDate(false) }
        tvStartTime.onClick { pickTime(true) }
        tvFinishTime.onClick { pickTime(false) }
        tvAddPollOption.onClick { addPollOption() }
    }

    /**
     * Index 0 is the camera and any other index is the gallery, matching the order of the two
     * labels.
     */
    private fun chooseSource(camera: () -> Unit, gallery: () -> Unit) {
        AlertDialog.Builder(this)
            .setItems(arrayOf(getString(R.string.edit_post_source_camera), getString(R.string.edit_post_source_gallery))) { _, which ->
                if (which == 0) camera() else gallery()
            }
            .show()
    }

    /**
     * Calendar.MONTH is zero-based, as are DatePickerDialog and its callback. A date in March
     * arrives as month 2 and is passed on unchanged.
     */
    private fun pickDate(isStart: Boolean) {
        val calendar = if (isStart) createPresenter.calendarStart else createPresenter.calendarFinish
        DatePickerDialog(this, { _, year, month, day -> createPresenter.setDate(year, month, day, isStart) },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun pickTime(isStart: Boolean) {
        val calendar = if (isStart) createPresenter.calendarStart else createPresenter.calendarFinish
        // The final true shows a 24-hour clock, and hour holds 0 to 23.
        TimePickerDialog(this, { _, hour, minute -> createPresenter.setTime(hour, minute, isStart) },
            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }

    private fun addPollOption() {
        vgPollOptions.addView(EditText(this).apply {
            // The hint number is the field's 1-based place. The third field added gets 3, because
            // at that moment childCount is 2.
            hint = getString(R.string.edit_post_option_hint, vgPollOptions.childCount + 1)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The only item added. onOptionsItemSelected treats every item except home as publish.
        menu.add(R.string.edit_post_publish)
            .setIcon(android.R.drawable.ic_menu_send)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes to the base class, so it never publishes.
        if (item.itemId == android.R.id.home) return super.onOptionsItemSelected(item)
        publish()
        return true
    }

    private fun publish() {
        Amplitude.getInstance().logEvent("EditPost: publishing ${presenter.currentScreenType}")
        val text = etText.text.toString()
        val title = etTitle.text.toString()
        // Media Uris come first, then file Uris parsed from each attachment's url. This combined
        // list is passed only to the post and announcement actions.
        val uris = mediaAdapter.items.map { it as Uri } + filesAdapter.items.map { Uri.parse((it as Attachment).url) }
        when (presenter.currentScreenType) {
            TopMenuEnum.POST -> presenter.processPostAction(text, title, uris)
            // An announcement is not sent without an image. Only a message is shown and the typed
            // fields stay as they are.
            TopMenuEnum.ANNOUNCEMENT ->
                if (presenter.announcementImage == null) showMessage(R.string.edit_post_choose_image)
                else createPresenter.processAnnouncementAction(text, title, uris)
            // -1 means no badge has been picked, which is also the default stored when the badge
            // screen returns no id.
            TopMenuEnum.AWARD ->
                if (presenter.awardingUser == null || createPresenter.activeBadgeId == -1L) showMessage(R.string.edit_post_choose_award)
                else createPresenter.createBadge(text, createPresenter.activeBadgeId)
            TopMenuEnum.EVENT ->
                if (!createPresenter.isDateTimeOkay()) showMessage(R.string.edit_post_choose_time)
                else createPresenter.createEvent(title, text, etPlace.text.toString())
            TopMenuEnum.IDEA -> createPresenter.createIdea(title, etProblem.text.toString(),
                etSolution.text.toString(), etResults.text.toString())
            // Options are read in screen order and blank fields are dropped. For example, "Yes",
            // "" and "No" become ["Yes", "No"].
            TopMenuEnum.SURVEY -> createPresenter.createPoll(text,
                (0 until vgPollOptions.childCount).map { (vgPollOptions.getChildAt(it) as EditText).text.toString() }
                    .filter { it.isNotBlank() },
                cbAllowAddOptions.isChecked, cbAnonymous.isChecked, cbMultipleChoice.isChecked)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_GROUP -> {
                // GroupsListActivity in publishing mode answers with these two keys.
                presenter.groupId = data.getLongExtra("extra.GROUP_ID", -1)
                groupName = data.getStringExtra("extra.GROUP_NAME")
                showGroupName()
            }
            // Each returned path is added as ordinary media, not as the announcement image.
            REQUEST_PHOTOS -> AttachPhotoActivity.unpackImagesPath(data)?.forEach { onMediaPicked(Uri.fromFile(File(it)), false) }
            REQUEST_GALLERY -> FullScreenActivity.unpackPhotos(data)?.let { photos ->
                mediaAdapter.replaceAll(photos.map { Uri.parse(it.imageUri) })
                if (mediaAdapter.isEmpty) rvAttachedMedia.visibility = View.GONE
            }
            REQUEST_TOPIC -> PickTopicActivity.unpackLabel(data)?.let { presenter.addHashTag(it) }
            // A mention uses the user's alias when there is one, otherwise their name.
            REQUEST_MENTION -> PickUserActivity.unpackUser(data)?.let { presenter.addUserLink(it.alias ?: it.name) }
            REQUEST_AWARD_USER -> PickUserActivity.unpackUser(data)?.let { presenter.setAwarding(it) }
            REQUEST_BADGE -> {
                // A missing id stores -1, which publish treats as no badge chosen.
                createPresenter.activeBadgeId = data.getLongExtra(ChooseBadgeActivity.EXTRA_ID, -1)
                tvBadge.text = data.getStringExtra(ChooseBadgeActivity.EXTRA_NAME)
                ImageLoader.load(ivBadge, data.getStringExtra(ChooseBadgeActivity.EXTRA_URL))
            }
        }
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity itself is torn down.
        presenter.stop()
        super.onDestroy()
    }

    override fun reloadAction() {
        presenter.reloadAction()
    }

    private fun showGroupName() {
        // A known group name always wins. Without one, the text says whether the post goes to the
        // whole network or a group still has to be chosen.
        tvGroup.text = groupName
            ?: getString(if (canPublishToNetwork) R.string.edit_post_group_network else R.string.edit_post_group_choose)
    }

    /**
     * Shows only the fields of one mode; the text field is shared by all but the idea.
     */
    private fun showFields(title: Boolean = false, text: Boolean = true, award: Boolean = false, event: Boolean = false,
                           idea: Boolean = false, announcement: Boolean = false, poll: Boolean = false, media: Boolean = false) {
        fun View.shown(isShown: Boolean) {
            visibility = if (isShown) View.VISIBLE else View.GONE
        }
        etTitle.shown(title)
        etText.shown(text)
        vgAward.shown(award)
        vgEvent.shown(event)
        vgIdea.shown(idea)
        ivAnnouncementImage.shown(announcement)
        vgPoll.shown(poll)
        // The bottom bar follows the text flag, so modes without the shared text field also hide
        // hashtag and mention.
        vgBottomBar.shown(text)
        // Once hideMenu has hidden the top menu, later mode switches keep the media buttons hidden
        // too.
        vgMediaButtons.shown(media && rvTopMenu.visibility == View.VISIBLE)
        // An attachment list shows only in a media mode and only when it has items.
        rvAttachedMedia.shown(media && !mediaAdapter.isEmpty)
        rvAttachedFiles.shown(media && !filesAdapter.isEmpty)
    }

    // AbsEditPostPresenter.View

    override fun changeScreenToPost() = showFields(media = true)

    override fun changeScreenToAnnouncement() = showFields(title = true, announcement = true, media = true)

    override fun changeScreenToAward() = showFields(award = true)

    override fun changeScreenToEvent() = showFields(title = true, event = true)

    /**
     * The idea mode hides the shared text field; its problem, solution and results fields in
     * vgIdea take its place.
     */
    override fun changeScreenToIdea() = showFields(title = true, text = false, idea = true)

    override fun changeScreenToSurvey() = showFields(poll = true)

    override fun resetTopMenu(items: List<TopMenuItem>) {
        // The announcement-only menu is kept even if the presenter sends another list.
        menuAdapter.replaceAll(if (isOnlyAnnouncement) TopMenuItems.ONLY_ANNOUNCEMENT else items)
    }

    override fun setupTopMenu(isAnnouncementHidden: Boolean, isOtherHidden: Boolean) {
        // When the group's admins keep ordinary posts to themselves, only an announcement is left.
        isOnlyAnnouncement = isOtherHidden
        // Here the mode is switched before the items are marked, so the announcement item becomes
        // the active one.
        if (isOtherHidden) {
            presenter.currentScreenType = TopMenuEnum.ANNOUNCEMENT
            changeScreenToAnnouncement()
        }
        val items = when {
            isOtherHidden -> TopMenuItems.ONLY_ANNOUNCEMENT
            isAnnouncementHidden -> TopMenuItems.NO_ANNOUNCEMENT
            else -> TopMenuItems.ALL
        }
        // Marks exactly the items whose id equals the current mode, so the menu shows which mode
        // is selected.
        items.forEach { it.isActive = it.id == presenter.currentScreenType }
        menuAdapter.replaceAll(items)
    }

    /**
     * Hides the media buttons as well. The check in showFields keeps them hidden on later mode
     * switches.
     */
    override fun hideMenu() {
        rvTopMenu.visibility = View.GONE
        vgMediaButtons.visibility = View.GONE
    }

    override fun displayGroupsSelection(areGroupsHidden: Boolean, canPublishToNetwork: Boolean) {
        // Stored before showGroupName runs, because the fallback text depends on it.
        this.canPublishToNetwork = canPublishToNetwork
        tvGroup.visibility = if (areGroupsHidden) View.GONE else View.VISIBLE
        showGroupName()
    }

    override fun fillRepostData(html: String, title: String?, authorName: String?, authorPhotoUrl: String?,
                                createdAt: String, intoGroup: Spanned?, withBadge: Spanned?) {
        // A null or empty value hides its view. For example, a repost with no title shows no title
        // row.
        fun TextView.show(value: CharSequence?) {
            text = value
            visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        vgRepost.visibility = View.VISIBLE
        ImageLoader.loadAsCircular(ivRepostAvatar, authorPhotoUrl, R.drawable.bg_members_placeholder)
        tvRepostName.text = authorName
        tvRepostDate.text = createdAt
        tvRepostIntoGroup.show(intoGroup)
        tvRepostTitle.show(title)
        tvRepostBadge.show(withBadge)
        tvRepostText.show(html.fromHtmlCompat())
    }

    override fun fillPostData(text: String, editTitle: Boolean, title: String?, imageUris: List<Uri>?) {
        etText.setTextWithSelection(text)
        // The title field is shown and filled only when the presenter allows the title to be
        // edited.
        if (editTitle) {
            etTitle.visibility = View.VISIBLE
            etTitle.setText(title)
        }
        // Existing pictures go into the ordinary media list, not the announcement preview.
        imageUris?.forEach { onMediaPicked(it, false) }
    }

    override fun getIntoGroupTitle(title: String): Spanned = SpannableString(getString(R.string.publications_into_group, title))

    /**
     * Names are joined with the default ", " separator, and a missing name adds an empty entry. A
     * null list gives an empty name part.
     */
    override fun getBadgeTitle(assignedTo: List<Post.UserShortInfo>?): SpannableStringBuilder =
        SpannableStringBuilder(getString(R.string.publications_badge_title,
            assignedTo.orEmpty().joinToString { it.fullName.orEmpty() }))

    override fun setAwardingUser(text: String) {
        tvAwardUser.text = text
    }

    override fun onMediaPicked(imagePath: Uri, isFromPreview: Boolean) {
        if (isFromPreview) {
            // A picture picked from the announcement preview becomes the announcement's image.
            createPresenter.resetAnnouncementImage(imagePath)
            ImageLoader.load(ivAnnouncementImage, imagePath.toString())
        } else {
            // Any added media makes the list visible, even if the gallery result hid it earlier.
            mediaAdapter.add(imagePath)
            rvAttachedMedia.visibility = View.VISIBLE
        }
    }

    override fun onFilePicked(attachment: Attachment) {
        filesAdapter.add(attachment)
        rvAttachedFiles.visibility = View.VISIBLE
    }

    override fun addText(text: String) {
        // With no cursor, selectionStart is -1 and is raised to 0, so the text goes at the start.
        etText.text.insert(etText.selectionStart.coerceAtLeast(0), text)
    }

    override fun onDatePicked(text: String, isStart: Boolean) {
        (if (isStart) tvStartDate else tvFinishDate).text = text
    }

    override fun onTimePicked(text: String, isStart: Boolean) {
        (if (isStart) tvStartTime else tvFinishTime).text = text
    }

    /**
     * The video right arrives from a background thread. Shared content is read only then, because
     * shared videos are taken only once the right is known.
     */
    override fun showVideoButton(isAvailable: Boolean?) = runOnUiThread {
        // Only an explicit false hides the button; null leaves it visible.
        ivAttachVideo.visibility = if (isAvailable == false) View.GONE else View.VISIBLE
        presenter.checkSharingContents()
    }

    override fun onPosted(postId: Long?) {
        Amplitude.getInstance().logEvent("EditPost: posted")
        // The id is put in only when known. Without it, unpackPostId returns null to the caller.
        setResult(Activity.RESULT_OK, Intent().apply { postId?.let { putExtra(EXTRA_POST_ID, it) } })
        finish()
    }

    override fun showVideoAlertDialog(postId: Long?) = showFinalAlert(R.string.edit_post_video_alert, postId)

    override fun showAwardAlertDialog(postId: Long?) = showFinalAlert(R.string.edit_post_award_alert, postId)

    /**
     * The dialog cannot be cancelled, so it closes only through OK, and that always leads to
     * onPosted.
     */
    private fun showFinalAlert(message: Int, postId: Long?) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onPosted(postId) }
            .setCancelable(false)
            .show()
    }

    override fun showMessage(text: Int) {
        toast(text)
    }

    override fun onDeniedPermission(message: String) {
        toast(message)
    }

    /**
     * When the user has chosen never to be asked again, the dialog offers the app's settings, the
     * only place the right can still be granted.
     */
    override fun onNeverAskedAgainPermission(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.permissions_alert_open_settings) { _, _ -> ContextUtils.openAppSettings(this) }
            .setCancelable(true)
            .show()
    }

    override fun showLoading() {
        switchToLoad()
    }

    override fun showContent() {
        switchToMain()
    }

    override fun showError(message: String?) {
        // The message is set before the switch, so the error view never shows the previous text. A
        // null message leaves it empty.
        tvErrorMessage.text = message
        switchToError()
    }
}

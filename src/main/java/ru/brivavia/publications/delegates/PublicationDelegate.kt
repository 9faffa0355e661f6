/*
 * Renders one post as a row of a RecyclerView through the AdapterDelegates library. This delegate
 * claims only posts that are not hidden. onCreateViewHolder inflates the row and attaches every
 * click listener once per holder, and onBindViewHolder then fills the header, likes, repost block,
 * type-specific section, attachments, link preview, group label and menu. A repost is detected
 * from sharedMessages, and the shared post then runs through the same type, attachment, wiki and
 * cc-user binders with isRepost set, writing into the same holder views. Shared state is myUserId,
 * which must be set from outside before binding, and a ViewMoreBindHelper keyed by post id.
 * Binding with VOTES_COUNT_PAYLOAD skips the full bind and refreshes only the poll totals.
 */
package ru.brivavia.publications.delegates

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import java.util.Locale

import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.textColor
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField

import ru.cherkizovo.R
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.decorator.LineDividerDecorator
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.extensions.dp
import ru.brivavia.base.extensions.fromHtmlCompat
import ru.brivavia.base.extensions.getThemeAccentColor
import ru.brivavia.base.extensions.loadVector
import ru.brivavia.base.extensions.setDrawableLeft
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.publications.AttachedWikiesShort
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post
import ru.brivavia.publications.FileAttachmentDelegate
import ru.brivavia.publications.LikesProcessor
import ru.brivavia.publications.PollOptionDelegate
import ru.brivavia.publications.PollOptionsManager
import ru.brivavia.publications.images.AttachmentImageUriExtractor
import ru.brivavia.chat.chats.single.CollagePlaceholderCreator
import ru.brivavia.publications.images.GalleryAdapter
import ru.brivavia.publications.images.ImageWithTokenBinder
import ru.brivavia.publications.images.multi.EightImagesAttachmentDelegate
import ru.brivavia.publications.images.multi.FiveImagesAttachmentDelegate
import ru.brivavia.publications.images.multi.FourImagesAttachmentDelegate
import ru.brivavia.publications.images.multi.NineImagesAttachmentDelegate
import ru.brivavia.publications.images.multi.OneImageAttachmentDelegate
import ru.brivavia.publications.images.multi.SevenImagesAttachmentDelegate
import ru.brivavia.publications.images.multi.SixImagesAttachmentDelegate
import ru.brivavia.publications.images.multi.TenImagesAttachmentDelegate
import ru.brivavia.publications.images.multi.ThreeImagesAttachmentDelegate
import ru.brivavia.publications.images.multi.TwoImagesAttachmentDelegate
import ru.brivavia.publications.publication.delegates.WikiDelegate
import ru.brivavia.utils.LocaleProvider

import timber.log.Timber

/**
 * listCallback doubles as the mode switch: when it is non-null the rows behave as a feed list, and
 * when it is null they behave as a single-post screen. isInGroup only hides the group label. The
 * class also acts as the ViewMoreBinder for its own ViewMoreBindHelper, which calls back into
 * bindTextWithLinksOrHide and updateViewMoreHelper.
 */
class PublicationDelegate(
	private val context: Context,
	internal val callback: Callback,
	internal val listCallback: ListCallback? = null,
	private val isInGroup: Boolean = false,
	private val recyclerView: RecyclerView
): AbsListItemAdapterDelegate<Post, Any, PublicationDelegate.Holder>(),
		ViewMoreBindHelper.ViewMoreBinder {
	/**
	 * Starts at -1, so until the owner assigns the real id, likes, poll voting state and the
	 * own-post menu rule are all evaluated against -1.
	 */
	internal var myUserId = -1L
	/**
	 * Fixed at construction. Assigning a listCallback later cannot switch the delegate into list
	 * mode, and every later `listCallback!!` relies on this flag being true.
	 */
	private val isListOfPublications = listCallback != null
	private var inflater = LayoutInflater.from(context)
	/**
	 * The vectors are loaded once per delegate, so every holder shares the same drawable instances
	 * as compound drawables.
	 */
	private val vectorComments = loadVector(
			R.drawable.ic_feed_comments, context)
	private val vectorLike = loadVector(
			R.drawable.ic_liked_inactive, context)
	private val vectorLikeAct = loadVector(
			R.drawable.ic_liked_active, context)
	private val vectorEventCalendar = loadVector(
		R.drawable.ic_post_calendar, context)
	private val vectorEventTime= loadVector(
		R.drawable.ic_post_time, context)
	private val vectorEventLocation = loadVector(
		R.drawable.ic_post_pin, context)
	/**
	 * Captured once when the delegate is built. An event counts as being in the current year by
	 * comparison with this instant, not with the clock at bind time.
	 */
	private val now = LocalDateTime.now()
	/**
	 * These German formatters take month names from LocaleProvider.monthMapDe rather than from a
	 * locale. Both print "E, d. <month>", and this full variant adds " yyyy" before ", HH:mm" for
	 * events outside the current year.
	 */
	private val eventFullDateFormatterDe = DateTimeFormatterBuilder()
		.appendPattern("E, ")
		.appendPattern("d. ")
		.appendText(ChronoField.MONTH_OF_YEAR, LocaleProvider.monthMapDe)
		.appendPattern(" yyyy").appendPattern(", HH:mm").toFormatter()
	private val eventDateFormatterDe = DateTimeFormatterBuilder()
		.appendPattern("E, ")
		.appendPattern("d. ")
		.appendText(ChronoField.MONTH_OF_YEAR, LocaleProvider.monthMapDe)
		.appendPattern(", HH:mm").toFormatter()
	/**
	 * The non-German variants use DEFAULT_LOCALE month names. For example, an event in another
	 * year prints "E, d MMMM yyyy, HH:mm", and one in the current year uses the shorter pattern
	 * without the year.
	 */
	private val eventFullDateFormatter = DateTimeFormatter.ofPattern(
		"E, d MMMM yyyy, HH:mm", LocaleProvider.DEFAULT_LOCALE)
	private val eventDateFormatter = DateTimeFormatter.ofPattern("E, d MMMM, HH:mm", LocaleProvider.DEFAULT_LOCALE)
	/**
	 * Created once and reused as the loading placeholder for banner and announcement images.
	 */
	private val placeholder = CollagePlaceholderCreator.create(context)
	private val postTitleBindHelper = PostTitleBindHelper()
	private val viewMore = ViewMoreBindHelper(context, this)

	/**
	 * Hidden posts are not claimed here, so some other delegate in the adapter must take them.
	 */
	override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean =
			item is Post && !item.isHidden

	/**
	 * ViewMoreBindHelper keeps per-post-id state. This forwards the reset for owners that reload
	 * or replace the list.
	 */
	internal fun clearViewMoreStates() {
		viewMore.clearViewMoreStates()
	}

	/**
	 * Listeners are created here once per holder instead of on every bind. They receive the holder
	 * and read its adapterPosition and isRepost at click time, so a recycled row needs no
	 * rewiring. Each listener also receives DEFAULT_DELAY_MS. In list mode a tap on the whole row
	 * opens the post and share/menu go through the list variants. On the single-post screen the
	 * repost title becomes clickable instead.
	 */
	override fun onCreateViewHolder(parent: ViewGroup): Holder {
		val holder = Holder(inflater.inflate(R.layout.item_list_publication, parent, false), callback, listCallback)
		holder.apply {
			if (isListOfPublications) {
				itemView.setOnClickListener(ListPostClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
				ivShare.setOnClickListener(ListShareClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
				ivMenu.setOnClickListener(ListMenuClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			} else {
				tvRepostTitle.setOnClickListener(RepostClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
				ivShare.setOnClickListener(ShareClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
				ivMenu.setOnClickListener(MenuClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			}
			etLogin.textChangedListener(LoginTextChangeListener(this))
			ivSend.setOnClickListener(AddVariantClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			btnVote.setOnClickListener(VoteClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			tvRepostDate.setOnClickListener(RepostButtonClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			tvLikesCount.setOnClickListener(LikeClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			tvName.setOnClickListener(UserNameClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			ivAvatar.setOnClickListener(UserClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			tvRepostName.setOnClickListener(RepostUserNameClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			ivRepostAvatar.setOnClickListener(RepostUserClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			ivEventAddToCalendar.setOnClickListener(PublicationDelegateAddToCalendarListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			ivAnnouncementImage.setOnClickListener(PublicationDelegateAnnouncementImageListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			ivRepostAnnouncementImage.setOnClickListener(PublicationDelegateRepostAnnouncementImageListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			btnEventGoing.setOnClickListener(AttendingClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			btnEventMaybeGoing.setOnClickListener(MaybeClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			btnEventNotGoing.setOnClickListener(NotAttendingClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			// These icons do not depend on the item, so they are set once per holder rather than
			// on every bind.
			tvEventDate.setDrawableLeft(vectorEventCalendar)
			tvEventDuration.setDrawableLeft(vectorEventTime)
			tvEventLocation.setDrawableLeft(vectorEventLocation)
			vgBadge.setOnClickListener(BadgeClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			tvIntoGroup.setOnClickListener(GroupClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			tvRepostIntoGroup.setOnClickListener(RepostGroupClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			vgLinkContainer.setOnClickListener(LinkClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
			llDetails.setOnClickListener(DetailsClickListener(DEFAULT_DELAY_MS, this@PublicationDelegate, this))
		}

		return holder
	}

	/**
	 * Payload path. holder.isRepost is whatever the last full bind stored, and it decides whether
	 * the shared post's poll or the outer post's poll is read. A null pollData leaves the row
	 * untouched.
	 */
	private fun changeVotesCount(item: Post, holder: Holder) {
		if (holder.isRepost) {
			val pollData = item.sharedMessages.data.first().pollData
			if (pollData != null) {
				bindVotesCount(holder,pollData)
			}
		} else {
			val pollData = item.pollData
			if (pollData != null) {
				bindVotesCount(holder,pollData)
			}
		}
	}

	/**
	 * isPinned is nullable, so only an explicit true shows the pin and both null and false hide
	 * it.
	 */
	private fun bindIsPinned(item: Post, ivPinned: ImageView) {
		ivPinned.visibility = if (item.isPinned == true)
			View.VISIBLE else View.GONE
	}

	/**
	 * A full bind runs in a fixed order. bindRepost must run before bindIntoGroup and the menu
	 * logic, because it stores isRepost and binds the shared post's type section, which the
	 * non-repost branch would otherwise bind for the item itself.
	 */
	override fun onBindViewHolder(item: Post, holder: Holder, payloads: MutableList<Any>) {
		// Only the votes payload takes the short path. Any other payload falls through to a full
		// rebind.
		if (payloads.isNotEmpty() && payloads.contains(VOTES_COUNT_PAYLOAD)) {
				changeVotesCount(item, holder)
			return
		}

		bindIsPinned(item, holder.ivPinned)
		// A null photo URL sets the placeholder directly, so a recycled row does not keep the
		// previous author's photo.
		if (item.author.photoUrl == null) {
			holder.ivAvatar.setImageResource(R.drawable.bg_members_placeholder)
		} else {
			ImageLoader.loadAsCircular(holder.ivAvatar, item.author.photoUrl, R.drawable.bg_members_placeholder)
		}

		// The overlay layer is optional. It is hidden when absent so that a recycled row does not
		// show another author's layer.
		if (item.author.photolayerUrl == null) {
			holder.ivPhotolayer.visibility = View.GONE
		} else {
			holder.ivPhotolayer.visibility = View.VISIBLE
			ImageLoader.loadAsCircular(holder.ivPhotolayer, item.author.photolayerUrl, null)
		}
		holder.apply {
			tvName.text = item.author.fullName
			// The name's width changes per item, so the row is asked to measure again after the
			// new text is set.
			tvName.requestLayout()
			tvDate.text = LocaleProvider.getFormattedDate(item.createdAt)
			tvCommentsCount.text = item.comments.count.toString()
			tvCommentsCount.setDrawableLeft(vectorComments)
			bindLikes(holder, item)
			// Stored on the holder because click listeners, the votes payload path and
			// openPostFromList all read it after binding.
			isRepost = bindRepost(holder, item)
			// For a repost, the outer post's own body becomes the main title and the link preview
			// comes from the shared post. The outer post's attachments, wikies and cc users are
			// not bound; the views show the shared post's ones, which bindRepost already set.
			if (isRepost) {
				viewMore.bindTitle(this, item.bodyHtml, item.id)
				bindLink(this, item.sharedMessages.data.first())
			} else {
				bindMessageType(this, item, false)
				bindAttachments(this, item.attachedFiles)
				bindWikies(this, item.attachedWikies)
				bindCcUsers(this, item.ccUsers)
				bindLink(this, item)
			}
			bindIntoGroup(this, item, isRepost)
			// In list mode the menu is shown. On the single-post screen the menu and the comment
			// counter are hidden.
			if (isListOfPublications) {
				ivMenu.visibility = View.VISIBLE
			} else {
				ivMenu.visibility = View.GONE
				tvCommentsCount.visibility = View.GONE
			}
			// Runs after bindIntoGroup, so inside a group screen the outer "into group" label is
			// hidden whatever the post says.
			if (isInGroup) {
				Timber.i("I am in group")
				tvIntoGroup.visibility = View.GONE
			}
			// This overrides the visibility set just above by list mode. The menu is hidden only
			// on the user's own post when showingMenu is false, and shown in every other case,
			// detail screen included.
			if (!item.showingMenu && item.author.id == myUserId) {
				holder.ivMenu.visibility = View.GONE
			} else {
				holder.ivMenu.visibility = View.VISIBLE
			}
		}

	}

	private fun bindLink(holder: Holder, item: Post) {
		item.attachedLink?.let {
			holder.vgLinkContainer.visibility = View.VISIBLE
			if (it.urlImage != null) {
				holder.ivLinkImage.visibility = View.VISIBLE
				ImageLoader.loadWithTokenAndThumbnail(holder.ivLinkImage, it.urlImage
					, ContextCompat.getDrawable(context, R.drawable.ic_feed_attachment), null)
			} else {
				holder.ivLinkImage.visibility = View.GONE
			}
			if (TextUtils.isEmpty(it.title)) {
				holder.tvLinkTitle.visibility = View.GONE
			} else {
				holder.tvLinkTitle.visibility = View.VISIBLE
				holder.tvLinkTitle.text = it.title
			}
			holder.tvLinkHost.text = Uri.parse(it.url).host ?: ""
			if (TextUtils.isEmpty(it.description)) {
				holder.tvLinkDescription.visibility = View.GONE
			} else {
				holder.tvLinkDescription.visibility = View.VISIBLE
				holder.tvLinkDescription.text = it.description
			}
		} ?: run {
			holder.vgLinkContainer.visibility = View.GONE
		}
	}

	/**
	 * Both labels are reset to GONE first, and each label reappears only for a group with a
	 * non-null id. A missing title becomes "" before it reaches the helper. The repost label comes
	 * only from the first shared message.
	 */
	private fun bindIntoGroup(holder: Holder, item: Post, isRepost: Boolean) {
		holder.tvIntoGroup.visibility = View.GONE
		holder.tvRepostIntoGroup.visibility = View.GONE
		item.group?.let {
			if (it.id != null) {
				holder.tvIntoGroup.visibility = View.VISIBLE
				holder.tvIntoGroup.text = postTitleBindHelper.getIntoGroupTitle(context, it.title ?: "")
			}
		}
		if (isRepost) {
			item.sharedMessages.data.first().group?.let {
				if (it.id != null) {
					holder.tvRepostIntoGroup.visibility = View.VISIBLE
					holder.tvRepostIntoGroup.text = postTitleBindHelper.getIntoGroupTitle(context, it.title ?: "")
				}
			}
		}
	}

	/**
	 * Each user becomes one string-resource link built from id and fullName, and ", " is added
	 * after every entry except the last. For three users this gives "link1, link2, link3". The
	 * joined text is then parsed as HTML so that the links are tappable.
	 */
	private fun bindCcUsers(holder: Holder, ccUsers: List<Post.UserShortInfo>?) {
		if (ccUsers == null || ccUsers.isEmpty()) {
			holder.tvCcUsers.visibility = View.GONE
		} else {
			holder.tvCcUsers.visibility = View.VISIBLE
			val sb = StringBuilder()
			for (i in ccUsers.indices) {
				val user = ccUsers[i]
				val linkToUser = context.getString(R.string.publications_href_to_user,
					user.id, user.fullName)
				sb.append(linkToUser)
				if (i != (ccUsers.size - 1)) {
					sb.append(", ")
				}
			}
			bindTextWithLinksOrHide(holder.tvCcUsers, sb.toString())
		}
	}

	/**
	 * Every type-specific view is hidden first, so a holder recycled from another message type
	 * starts clean. The title container, title and controls are not in this reset, so each branch
	 * below must set all three itself. parentPostId reaches only the badge description.
	 */
	private fun bindMessageType(holder: Holder, item: Post, isRepost: Boolean, parentPostId: Long? = null) {
		holder.llPoll.visibility = View.GONE
		holder.vgIdea.visibility = View.GONE
		holder.vgBadge.visibility = View.GONE
		holder.vgEvent.visibility = View.GONE
		holder.tvRepostBadgeTitle.visibility = View.GONE
		holder.tvBadgeTitle.visibility = View.GONE
		holder.llEventButtons.visibility = View.GONE
		holder.ivEventAddToCalendar.visibility = View.GONE
		holder.tvCount.visibility = View.GONE
		holder.tvText.visibility = View.GONE
		holder.ivAnnouncementImage.visibility = View.GONE
		holder.clAnnouncementImage.visibility = View.GONE
		holder.ivRepostAnnouncementImage.visibility = View.GONE
		when (item.messageType) {
			// Problem, solution, results and title all go through viewMore keyed by the post id.
			// Nothing is rebound when ideaData is null.
			Post.MessageType.IDEA -> {
				holder.vgIdea.visibility = View.VISIBLE
				holder.llPublicationTitleContainer.visibility = View.VISIBLE
				holder.tvTitle.visibility = View.VISIBLE
				holder.llControls.visibility = View.VISIBLE
				item.ideaData?.let {
					viewMore.bindProblem(holder, it.problem, item.id)
					viewMore.bindSolution(holder, it.solution, item.id)
					viewMore.bindResults(holder, it.results, item.id)
					viewMore.bindTitle(holder, it.title, item.id)
				}
			}
			// The title slots are passed null, which clears them through the view-more helper. The
			// badge section carries its own title.
			Post.MessageType.BADGE -> {
				holder.llPublicationTitleContainer.visibility = View.VISIBLE
				holder.tvTitle.visibility = View.VISIBLE
				holder.llControls.visibility = View.VISIBLE
				bindBadge(holder, item, isRepost, parentPostId)
				viewMore.bindTitle(holder, null, item.id)
				viewMore.bindRepostTitle(holder, null, item.id)
			}
			Post.MessageType.POLL -> {
				// The focus listener is replaced on every poll bind. It reports the focused input
				// to the callback and reports null when focus is lost.
				holder.etLogin.setOnFocusChangeListener { view, b ->
					if (b) {
						callback.focusedCallback(view)
					} else if (!b) {
						callback.focusedCallback(null)
					}
				}
				holder.llPoll.visibility = View.VISIBLE
				holder.llPublicationTitleContainer.visibility = View.VISIBLE
				holder.tvTitle.visibility = View.VISIBLE
				holder.llControls.visibility = View.VISIBLE
				item.pollData?.let {
					viewMore.bindTitle(holder, it.mainHtml, item.id)
					// The holder also receives the user id, so voted state and the add-variant
					// input can be decided inside setPollData. Vote totals are bound right after
					// it.
					holder.setPollData(it.options, myUserId,
							it.isMultipleChoice, it.allowAddOptions, it.isAnon, item.isVotingBlocked)
					bindVotesCount(holder, it)
				}
			}
			Post.MessageType.PUBLISHEREVENT -> {
				holder.vgEvent.visibility = View.VISIBLE
				holder.ivEventAddToCalendar.visibility = View.VISIBLE
				holder.llPublicationTitleContainer.visibility = View.VISIBLE
				holder.tvTitle.visibility = View.VISIBLE
				holder.llControls.visibility = View.VISIBLE
				holder.llEventButtons.visibility = View.VISIBLE
				item.eventData?.let {
					holder.tvEventDate.text = it.datetime.getFormattedEventDate()
					// Durations of 60 minutes or more are shown in whole hours through integer
					// division. For example, 150 minutes gives num = 2 and shows two hours, 60
					// gives one hour, and 59 uses the minutes string with 59.
					if (it.durationMinutes > 59) {
						val num = it.durationMinutes / 60
						holder.tvEventDuration.text = context.resources.getQuantityString(
								R.plurals.publications_event_duration_hours, num, num)
					} else {
						holder.tvEventDuration.text = context.getString(
								R.string.publications_event_duration_min, it.durationMinutes)
					}
					holder.tvEventLocation.text = it.location
					viewMore.bindEventDescription(holder, item.bodyHtml, item.id)
					viewMore.bindTitle(holder, it.title, item.id)
					// Exactly one button gets the filled style, the one that matches the user's
					// current answer. With no answer (null) all three get the outline style.
					when (it.attending) {
						Post.EventAttendanceType.ATTENDING -> {
							setDisabled(holder.btnEventNotGoing)
							setDisabled(holder.btnEventMaybeGoing)
							setEnabled(holder.btnEventGoing)
						}
						Post.EventAttendanceType.MAYBE -> {
							setDisabled(holder.btnEventNotGoing)
							setEnabled(holder.btnEventMaybeGoing)
							setDisabled(holder.btnEventGoing)
						}
						Post.EventAttendanceType.NOT_ATTENDING -> {
							setEnabled(holder.btnEventNotGoing)
							setDisabled(holder.btnEventMaybeGoing)
							setDisabled(holder.btnEventGoing)
						}
						null -> {
							setDisabled(holder.btnEventNotGoing)
							setDisabled(holder.btnEventMaybeGoing)
							setDisabled(holder.btnEventGoing)
						}
					}
				}
			}
			Post.MessageType.ANNOUNCEMENT -> {
				holder.tvText.visibility = View.VISIBLE
				holder.llPublicationTitleContainer.visibility = View.VISIBLE
				holder.tvTitle.visibility = View.VISIBLE
				holder.llControls.visibility = View.VISIBLE
				// The body goes to the text slot. The title goes to the repost-title slot for a
				// shared post and to the main title otherwise.
				viewMore.bindText(holder, item.bodyHtml, item.id)
				if (isRepost) {
					viewMore.bindRepostTitle(holder, item.title, item.id)
				} else {
					holder.tvCount.visibility = View.GONE
					viewMore.bindTitle(holder, item.title, item.id)
				}
				bindAnnouncementImage(isRepost, item, holder)
			}
			// A banner shows only its image. The title container and the controls are hidden, so a
			// banner row has no like, comment or share controls.
			Post.MessageType.BANNER -> {
				holder.tvText.visibility = View.GONE
				holder.ivAnnouncementImage.visibility = View.VISIBLE
				holder.clAnnouncementImage.visibility = View.VISIBLE
				holder.llPublicationTitleContainer.visibility = View.GONE
				holder.tvTitle.visibility = View.GONE
				holder.llControls.visibility = View.GONE
				bindBannerImage(item, holder)
			}
			else -> {
				holder.llPublicationTitleContainer.visibility = View.VISIBLE
				holder.tvTitle.visibility = View.GONE
				holder.tvText.visibility = View.VISIBLE
				holder.llControls.visibility = View.VISIBLE
				viewMore.bindText(holder, item.bodyHtml, item.id)
			}
		}
	}

	/**
	 * These two helpers only swap the background and the text color. View.isEnabled is never
	 * changed, so a "disabled" button still receives clicks.
	 */
	private fun setDisabled(button: Button) {
		button.background = ContextCompat
			.getDrawable(context, R.drawable.background_big_button_subaccent_selector)
		button.setTextColor(getThemeAccentColor(context))
	}
	private fun setEnabled(button: Button) {
		button.background = ContextCompat
			.getDrawable(context, R.drawable.background_big_button_selector)
		button.setTextColor(ContextCompat.getColor(context, R.color.white))
	}

	private fun bindBannerImage(item: Post, holder: Holder) {
		// targetBanner may be null, in which case a null URL is passed to the loader.
		ImageLoader.loadWithTokenAndThumbnail(holder.ivAnnouncementImage, item.targetBanner?.imageUrl, placeholder, null)
	}

	/**
	 * A shared post uses its own image view. For the outer post the surrounding container is made
	 * visible before the image is checked, so that container stays visible even when no large
	 * image exists. The ultra-small image serves as the thumbnail while the large one loads.
	 */
	private fun bindAnnouncementImage(isRepost: Boolean, item: Post, holder: Holder) {
		val ivAnnouncementImage = if (isRepost) {
			holder.ivRepostAnnouncementImage
		} else {
			holder.clAnnouncementImage.visibility = View.VISIBLE
			holder.ivAnnouncementImage
		}
		val largeImage = item.announcementImages?.largeImage
		val smallImage = item.announcementImages?.ultrasmallImage
		if (largeImage != null) {
			ivAnnouncementImage.visibility = View.VISIBLE
			ImageLoader.loadWithTokenAndThumbnail(ivAnnouncementImage, largeImage, placeholder,
				smallImage)
		}
	}

	/**
	 * The badge container is shown even when attachedBadge is null. A tap on a user inside the
	 * generated title calls callback.onUserClick with that user. When the helper returns null,
	 * both title views stay hidden from the reset in bindMessageType.
	 */
	private fun bindBadge(holder: Holder, item: Post, isRepost: Boolean, parentPostId: Long? = null) {
		holder.vgBadge.visibility = View.VISIBLE
		item.attachedBadge?.let {
			ImageLoader.loadWithToken(holder.ivBadge, it.urlImage, R.drawable.im_group_placeholder)
			viewMore.bindBadgeDescription(holder, item.bodyHtml, item.id, parentPostId)
			val badgeTitle = postTitleBindHelper.getBadgeTitle(context, it.assignedTo) { user ->
				callback.onUserClick(user)
			}
			if (badgeTitle != null) {
				if (isRepost) {
					holder.tvRepostBadgeTitle.visibility = View.VISIBLE
					holder.tvRepostBadgeTitle.text = badgeTitle
					// LargeLinkMovementMethod makes the spans in the title respond to taps.
					holder.tvRepostBadgeTitle.movementMethod = LargeLinkMovementMethod.getInstance()
				} else {
					holder.tvBadgeTitle.visibility = View.VISIBLE
					holder.tvBadgeTitle.text = badgeTitle
					holder.tvBadgeTitle.movementMethod = LargeLinkMovementMethod.getInstance()
				}
			}
		}
	}

	/**
	 * The total is the sum of the votes on every option. For example, options with 2, 0 and 3
	 * votes give 5, which selects the plural string. With 0 votes the chevron is hidden.
	 */
	private fun bindVotesCount(holder: Holder, pollData: Post.PollData) {
		val votesCount = pollData.options.fold(0, { acc, pollOption ->
			acc + pollOption.votes.count
		})
		holder.tvPollVotes.text = context.resources
				.getQuantityString(R.plurals.publications_votes_count, votesCount, votesCount)
		if (votesCount == 0) {
			holder.ivChevron.visibility = View.GONE
		} else {
			holder.ivChevron.visibility = View.VISIBLE
		}
		// For anonymous polls the voter avatars are never shown.
		if (pollData.isAnon) {
			holder.llAvatarBox.visibility = View.GONE
		} else {
			holder.llAvatarBox.visibility = View.VISIBLE
			// Up to three distinct voter photos
			val urls = pollData.users.mapNotNull {
				it.urlPhoto
			}.distinct()
			when (urls.size) {
				0 -> {
					holder.llAvatarBox.visibility = View.GONE
				}
				1 -> {
					ImageLoader.loadAsCircular(holder.ivPhoto1, urls[0])
					holder.ivPhoto1.visibility = View.VISIBLE
					holder.ivPhoto2.visibility = View.GONE
					holder.ivPhoto3.visibility = View.GONE
				}
				2 -> {
					ImageLoader.loadAsCircular(holder.ivPhoto1, urls[0])
					ImageLoader.loadAsCircular(holder.ivPhoto2, urls[1])
					holder.ivPhoto1.visibility = View.VISIBLE
					holder.ivPhoto2.visibility = View.VISIBLE
					holder.ivPhoto3.visibility = View.GONE
				}
				else -> {
					ImageLoader.loadAsCircular(holder.ivPhoto1, urls[0])
					ImageLoader.loadAsCircular(holder.ivPhoto2, urls[1])
					ImageLoader.loadAsCircular(holder.ivPhoto3, urls[2])
					holder.ivPhoto1.visibility = View.VISIBLE
					holder.ivPhoto2.visibility = View.VISIBLE
					holder.ivPhoto3.visibility = View.VISIBLE
				}
			}
		}
	}

	/**
	 * German formatters are chosen when the default locale's language is "de". The year is omitted
	 * when the event's year equals `now`. Formatting uses the OffsetDateTime's own offset, with no
	 * conversion to the device zone. The first character is then uppercased, so a lowercase day
	 * name such as "mon, ..." becomes "Mon, ...".
	 */
	private fun OffsetDateTime.getFormattedEventDate(): String = run {
		if (LocaleProvider.DEFAULT_LOCALE.language == Locale("de").language) {
			if (this.year == now.year) this.format(eventDateFormatterDe)
			else this.format(eventFullDateFormatterDe)
		} else {
			if (this.year == now.year) this.format(eventDateFormatter)
			else this.format(eventFullDateFormatter)
		}.let { it.replaceFirst(it[0], Character.toUpperCase(it[0]), true) }
	}

	/**
	 * Called by ViewMoreBindHelper as well as by bindCcUsers. Null text clears the view and hides
	 * it. Any non-null text, even "", is shown, parsed as HTML, with links made tappable.
	 */
	override fun bindTextWithLinksOrHide(textView: TextView, text: String?) {
		text?.let {
			textView.visibility = View.VISIBLE
			textView.text = text.fromHtmlCompat()
			textView.isClickable = true
			textView.movementMethod = LargeLinkMovementMethod.getInstance()
		} ?: run {
			textView.text = null
			textView.visibility = View.GONE
		}
	}

	/**
	 * Only list rows with non-null text get the resizable behaviour. The first lambda opens the
	 * post and the second asks the list to scroll to this row. `listCallback!!` holds here because
	 * list mode implies listCallback was non-null at construction.
	 */
	override fun updateViewMoreHelper(viewMoreHelper: ViewMoreHelper, holder: Holder, s: String?, id: Long, isRepostTitle: Boolean) {
		if (isListOfPublications && s != null) {
			viewMoreHelper.makeTextViewResizable(holder, s, id, { openPostFromList(holder, isRepostTitle) }, { listCallback!!.scrollToPos(holder.adapterPosition) } )
		}
	}

	/**
	 * Inside a repost row, a tap on the repost title opens the shared post through
	 * callback.onRepostClick, and any other text opens the outer post. The position is read at tap
	 * time, not at bind time.
	 */
	private fun openPostFromList(holder: Holder, isRepostTitle: Boolean) {
		if (holder.isRepost) {
			if (isRepostTitle) callback.onRepostClick(holder.adapterPosition)
			else listCallback!!.onPostClick(holder.adapterPosition)
		} else {
			listCallback!!.onPostClick(holder.adapterPosition)
		}
	}

	/**
	 * A zero count leaves the text empty, so only the icon shows. The color and the icon both
	 * follow whether myUserId appears among the likes as LikesProcessor judges it.
	 */
	private fun bindLikes(holder: Holder, item: Post) {
		val likesCount = item.likes.count
		holder.tvLikesCount.text = if (likesCount > 0) likesCount.toString() else ""
		val isLikedByMe = LikesProcessor.isLikedByMe(myUserId, item)
		Timber.i("${R.color.accent}")
		holder.tvLikesCount.textColor = if (isLikedByMe)
			R.color.accent.getColor() else R.color.black_26.getColor()
		holder.tvLikesCount.setDrawableLeft(if (isLikedByMe) vectorLikeAct else vectorLike)
	}

	/**
	 * Resolves a color resource id against the delegate's context.
	 */
	private fun Int.getColor(): Int = ContextCompat.getColor(context, this)

	/**
	 * The list is hidden first and shown again only for non-empty data, so an empty list never
	 * shows stale wikies.
	 */
	private fun bindWikies(holder: Holder, attachedWikies: Post.AttachedWikies) {
		holder.rvWikies.visibility = View.GONE
		if (attachedWikies.data.isNotEmpty()) {
			holder.rvWikies.visibility = View.VISIBLE
			holder.setWikiesData(attachedWikies.data)
		}
	}

	/**
	 * Attachments are split by content. Anything with an image or a video preview goes to the
	 * gallery list, and everything else goes to the file list. For example, a photo, a previewed
	 * video and a plain document give two media items and one file.
	 */
	private fun bindAttachments(holder: Holder, attachedFiles: Post.AttachedFiles) {
		val files = attachedFiles.attachment
		if (files.isEmpty()) {
			holder.rvFiles.visibility = View.GONE
			holder.rvImages.visibility = View.GONE
		} else {
			val media = mutableListOf<Attachment>()
			val other = mutableListOf<Attachment>()
			files.forEach {
				if (it.image != null || it.videoPreview != null)
					media.add(it) else other.add(it)
			}
			Timber.i("Media length: ${media.size}, files length: ${other.size}")
			if (media.isEmpty()) {
				holder.rvImages.visibility = View.GONE
			} else {
				holder.setImagesData(media)
				holder.rvImages.visibility = View.VISIBLE
			}
			if (other.isNotEmpty()) {
				holder.setFilesData(other)
				holder.rvFiles.visibility = View.VISIBLE
			} else {
				holder.rvFiles.visibility = View.GONE
			}
		}

	}

	/**
	 * Only the first shared message is shown. The header shows the reposted author but the outer
	 * post's createdAt. The shared post's type section, attachments, wikies and cc users are
	 * written into the same views the outer post would use, with parentPostId set to the outer id.
	 * The return value tells the caller whether those views are now taken.
	 */
	private fun bindRepost(holder: Holder, item: Post): Boolean {
		val repostData = item.sharedMessages.data
		return if (repostData.isNotEmpty()) {
			val reposted = repostData.first()
			ImageLoader.loadAsCircular(holder.ivRepostAvatar, reposted.author.photoUrl, R.drawable.bg_members_placeholder)
			holder.tvRepostName.text = reposted.author.fullName
			holder.tvRepostDate.text = LocaleProvider.getFormattedDate(item.createdAt)
			viewMore.bindRepostTitle(holder, reposted.bodyHtml, item.id)
			bindMessageType(holder, reposted, true, item.id)
			bindAttachments(holder, reposted.attachedFiles)
			bindWikies(holder, reposted.attachedWikies)
			bindCcUsers(holder, reposted.ccUsers)
			holder.vgRepost.visibility = View.VISIBLE
			true
		} else {
			holder.vgRepost.visibility = View.GONE
			false
		}
	}



	/**
	 * Looks up every view once and owns four nested DelegationAdapters for images, files, poll
	 * options and wikies. The lateinit strings throw UninitializedPropertyAccessException if they
	 * are read before something assigns them.
	 */
	class Holder(
		itemView: View,
		callback: Callback,
		listCallback: ListCallback?
	) : RecyclerView.ViewHolder(itemView) {
		/**
		 * Written on every full bind. Read later by click handlers, the poll click lambda and the
		 * votes payload path.
		 */
		var isRepost = false
		/**
		 * A private copy that only setPollData updates. It is separate from the delegate's
		 * myUserId.
		 */
		private var myUserId = -1L
		var postId = -1L
		val llControls = itemView.findViewById(R.id.llControls) as LinearLayout
		val llEventButtons = itemView.findViewById(R.id.llEventButtons) as LinearLayout
		val btnEventGoing = itemView.findViewById(R.id.btnEventGoing) as Button
		val btnEventMaybeGoing = itemView.findViewById(R.id.btnEventMaybeGoing) as Button
		val btnEventNotGoing = itemView.findViewById(R.id.btnEventNotGoing) as Button
		val llPublicationTitleContainer = itemView.findViewById(R.id.llPublicationTitleContainer) as LinearLayout
		lateinit var title: String
		lateinit var repostTitle: String
		val vgIdea = itemView.findViewById(R.id.vgIdea) as ViewGroup
		val tvProblem = itemView.findViewById(R.id.tvProblem) as TextView
		val tvSolution = itemView.findViewById(R.id.tvSolution) as TextView
		val tvResults = itemView.findViewById(R.id.tvResults) as TextView
		val vgEvent = itemView.findViewById(R.id.vgEvent) as ViewGroup
		val tvEventDate = itemView.findViewById(R.id.tvEventDate) as TextView
		val tvEventDuration = itemView.findViewById(R.id.tvEventDuration) as TextView
		val tvEventLocation = itemView.findViewById(R.id.tvEventLocation) as TextView
		val tvEventDescription = itemView.findViewById(R.id.tvEventDescription) as TextView
		val ivEventAddToCalendar = itemView.findViewById(R.id.ivEventAddToCalendar) as ImageView
		val rvPoll = itemView.findViewById(R.id.rvPollAnswers) as RecyclerView
		val btnVote = itemView.findViewById(R.id.btnVote) as Button
		val rlInput = itemView.findViewById(R.id.rlInput) as RelativeLayout
		val etLogin = itemView.findViewById(R.id.etLogin) as EditText
		val ivSend = itemView.findViewById(R.id.ivSend) as ImageView

		lateinit var announcementText: String
		lateinit var eventDescription: String
		lateinit var ideaProblem: String
		lateinit var ideaSolution: String
		lateinit var ideaResults: String
		lateinit var badgeDescription: String

		val llPoll = itemView.findViewById(R.id.llPoll) as LinearLayout
		/**
		 * The poll manager and poll delegate are lateinit but are assigned in initPollRV, which
		 * the init block runs, so they are ready once construction ends.
		 */
		private val adapterPoll = DelegationAdapter()
		private lateinit var pollSelectManager: PollOptionsManager
		private lateinit var pollDelegate: PollOptionDelegate

		val vgBadge = itemView.findViewById(R.id.vgBadge) as ViewGroup
		val tvBadgeTitle = itemView.findViewById(R.id.tvBadgeTitle) as TextView
		val ivBadge = itemView.findViewById(R.id.ivBadge) as ImageView
		val tvBadgeDescription = itemView.findViewById(R.id.tvBadgeDescription) as TextView

		val vgLinkContainer = itemView.findViewById(R.id.vgLinkContainer) as ViewGroup
		val ivLinkImage = itemView.findViewById(R.id.ivLinkImage) as ImageView
		val tvLinkTitle = itemView.findViewById(R.id.tvLinkTitle) as TextView
		val tvLinkHost = itemView.findViewById(R.id.tvLinkHost) as TextView
		val tvLinkDescription = itemView.findViewById(R.id.tvLinkDescription) as TextView

		val ivAvatar = itemView.findViewById(R.id.ivAvatar) as ImageView
		val ivPhotolayer = itemView.findViewById(R.id.ivPhotolayer) as ImageView
		val tvName = itemView.findViewById(R.id.tvName) as TextView
		val ivPinned = itemView.findViewById(R.id.ivPinned) as ImageView
		val tvDate = itemView.findViewById(R.id.tvDate) as TextView
		val ivShare = itemView.findViewById(R.id.ivShare) as ImageView
		val ivMenu = itemView.findViewById(R.id.ivMenu) as ImageView
		val tvIntoGroup = itemView.findViewById(R.id.tvIntoGroup) as TextView
		val tvTitle = itemView.findViewById(R.id.tvTitle) as TextView
		val tvText = itemView.findViewById(R.id.tvAnnouncementText) as TextView
		val tvCcUsers = itemView.findViewById(R.id.tvCcUsers) as TextView
		val tvCount = itemView.findViewById(R.id.tvCount) as TextView
		val tvPollVotes = itemView.findViewById(R.id.tvPollVotes) as TextView
		val llAvatarBox = itemView.findViewById(R.id.llAvatarBox) as LinearLayout
		val ivChevron = itemView.findViewById(R.id.ivChevron) as ImageView
		val ivPhoto1 = itemView.findViewById(R.id.ivPhoto1) as ImageView
		val ivPhoto2 = itemView.findViewById(R.id.ivPhoto2) as ImageView
		val llDetails = itemView.findViewById(R.id.llDetails) as LinearLayout
		val ivPhoto3 = itemView.findViewById(R.id.ivPhoto3) as ImageView
		val tvCommentsCount = itemView.findViewById(R.id.tvCommentsCount) as TextView
		val tvLikesCount = itemView.findViewById(R.id.tvLikesCount) as TextView

		val rvWikies = itemView.findViewById(R.id.rvWikies) as RecyclerView
		private val adapterWikies = DelegationAdapter()

		val ivAnnouncementImage = itemView.findViewById(R.id.ivAnnouncementImage) as ImageView
		val clAnnouncementImage = itemView.findViewById(R.id.clAnnouncementImage) as ConstraintLayout

		val vgRepost = itemView.findViewById(R.id.vgRepost) as ViewGroup
		val tvRepostTitle = itemView.findViewById(R.id.tvRepostTitle) as TextView
		val ivRepostAvatar = itemView.findViewById(R.id.ivRepostAvatar) as ImageView
		val tvRepostName = itemView.findViewById(R.id.tvRepostName) as TextView
		val tvRepostDate = itemView.findViewById(R.id.tvRepostDate) as TextView
		val tvRepostBadgeTitle = itemView.findViewById(R.id.tvRepostBadgeTitle) as TextView
		val ivRepostAnnouncementImage = itemView.findViewById(R.id.ivRepostAnnouncementImage) as ImageView
		val tvRepostIntoGroup = itemView.findViewById(R.id.tvRepostIntoGroup) as TextView
		lateinit var adapter: GalleryAdapter
		val rvImages = itemView.findViewById(R.id.rvImages) as RecyclerView
		private val adapterImages = DelegationAdapter()
		val rvFiles = itemView.findViewById(R.id.filesAttachments) as RecyclerView
		private val adapterFiles = DelegationAdapter()
		/**
		 * Kotlin runs property initializers and init blocks in declaration order. This block must
		 * stay below every view and adapter it touches, including rvImages, rvFiles and their
		 * adapters declared just above; if it moved higher, those fields would still be null.
		 */
		init {
			initImagesRV(callback)
			initFilesRV(callback)
			initPollRV(callback)
			initWikiesRV(callback)
		}
		/**
		 * position indexes the same files list that was clicked. Video or audio goes to the
		 * single-file callback, and anything else opens the image viewer with the whole list and
		 * the index.
		 */
		private fun handleAttachmentClick(files: List<Attachment>, position: Int, callback: Callback) {
			val file = files[position]
			Timber.i("Clicked on attachment $file")
			if (file.isVideoOrAudio) {
				callback.onFileAttachmentClick(file)
			} else {
				callback.onImageAttachmentClick(files, position)
			}
		}
		/**
		 * Registers delegates named for one to ten images, all sharing one binder, one URI
		 * extractor and the same click routing. The adapter's single item is the whole media list
		 * (see setImagesData), and the delegates manager picks which of these delegates renders
		 * it.
		 */
		private fun initImagesRV(callback: Callback) {
			val context = itemView.context
			rvImages.layoutManager = LinearLayoutManager(context)
			rvImages.adapter = adapterImages
			val imageLoader = ImageWithTokenBinder(context)
			val uriExtractor = AttachmentImageUriExtractor()
			adapterImages.delegatesManager
					.addDelegate(OneImageAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(TwoImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(ThreeImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(FourImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(FiveImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(SixImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(SevenImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(EightImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(NineImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
					.addDelegate(TenImagesAttachmentDelegate(context, imageLoader, uriExtractor) {
						files, position ->
						handleAttachmentClick(files, position, callback)
					})
		}
		/**
		 * The whole media list is wrapped as one adapter item, so the gallery is a single row. The
		 * list is replaced only when the wrapped value differs from the current items, which
		 * avoids a needless rebind.
		 */
		internal fun setImagesData(data: List<Attachment>) {
			if (adapterImages.items != listOf(data)) {
				adapterImages.replaceAll(listOf(data))
			}
			Timber.i("Setting data: $data")
		}
		private fun initFilesRV(callback: Callback) {
			val context = itemView.context
			rvFiles.layoutManager = LinearLayoutManager(context)
			rvFiles.adapter = adapterFiles
			adapterFiles.delegatesManager
					.addDelegate(FileAttachmentDelegate(context, {
						position ->
						val file = (adapterFiles.items[position] as Attachment)
						callback.onFileAttachmentClick(file)
					}))
		}
		internal fun setFilesData(data: List<Attachment>) {
			// Replaced only on a change, so rebinding the same post keeps the existing file rows.
			if (adapterFiles.items != data) {
				adapterFiles.replaceAll(data)
			}
		}
		private fun initPollRV(callback: Callback) {
			val context = itemView.context
			rvPoll.layoutManager = LinearLayoutManager(context)
			// The divider is 1f thick with an 8dp bottom inset. Change animations are turned off
			// so that an updated option rebinds in place without the default cross-fade. The cast
			// assumes the list keeps a SimpleItemAnimator.
			rvPoll.addItemDecoration(LineDividerDecorator(0, 1f, Rect(0, 0, 0, 8f.dp)))
			(rvPoll.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
			rvPoll.adapter = adapterPoll
			pollSelectManager = PollOptionsManager(adapterPoll)
			// On an option click, the lambda gathers the optionIndex of every option currently
			// marked voted and passes it along with the clicked option, this row's
			// adapterPosition, the shared manager and isRepost. The caller can then tell whether
			// the vote belongs to the shared post.
			pollDelegate = PollOptionDelegate(context, pollSelectManager,
				{ position ->
					val option = (adapterPoll.items[position] as PollOptionDelegate.Option)
					val options = adapterPoll.items.map { it as PollOptionDelegate.Option }
						.filter { option -> option.isVoted }.map { option -> option.optionIndex }
					callback.onPollOptionClick(
						option,
						options,
						option.optionIndex,
						adapterPosition,
						pollSelectManager,
						isRepost)
				},{ position ->
				val option = (adapterPoll.items[position] as PollOptionDelegate.Option)
			} )
			adapterPoll.delegatesManager.addDelegate(pollDelegate)
		}
		/**
		 * Each Post.PollOption becomes an Option carrying its list index, voter details, vote
		 * count, multi-choice flag, voted state and blocked state. The manager receives a mutable
		 * copy of the options before the adapter is refilled.
		 */
		fun setPollData(pollOptions: List<Post.PollOption>,
						myUserId: Long, isMultichoice: Boolean,
						isAllowedAddingVariants: Boolean, isAnon: Boolean, isVotingBlocked: Boolean) {
			this.myUserId = myUserId
			if (adapterPoll.items != pollOptions) {
				pollSelectManager.setPollData(pollOptions.toMutableList(), isMultichoice, isAllowedAddingVariants)
				adapterPoll.replaceAll(
					pollOptions.mapIndexed { index, pollOption ->
						PollOptionDelegate.Option(
							pollOption.text,
							index,
							pollOption.votedUserDetails,
							pollOption.votes.count,
							isMultichoice,
							false,
							pollOption.votes.isVoted,
							isVotingBlocked)
					}
				)
			}
			// New variants may be added only before the user has voted
			val showInput = !pollOptions.map { it.votes.isVoted }.contains(true)
			// The order of these checks matters: the vote button is first set by multi-choice,
			// then force-hidden further down once the user has voted or voting is blocked. For
			// example, a multi-choice poll with 4 options, no vote yet and adding allowed shows
			// both the button and the input; after a vote both are hidden; at 10 options the input
			// stays hidden.
			if (isMultichoice) {
				btnVote.visibility = View.VISIBLE
			} else {
				btnVote.visibility = View.GONE
			}
			if (showInput && isAllowedAddingVariants && pollOptions.size < 10) {
				rlInput.visibility = View.VISIBLE
			} else {
				rlInput.visibility = View.GONE
			}
			if (!showInput || isVotingBlocked) {
				btnVote.visibility = View.GONE
			}
		}
		/**
		 * Each wiki click maps its position back to the AttachedWikiesShort at that index and
		 * forwards it.
		 */
		private fun initWikiesRV(callback: Callback) {
			val context = itemView.context
			rvWikies.layoutManager = LinearLayoutManager(context)
			rvWikies.adapter = adapterWikies
			adapterWikies.delegatesManager
					.addDelegate(WikiDelegate(context) {
						position ->
						val wiki = (adapterWikies.items[position] as AttachedWikiesShort)
						callback.onWikiClick(wiki)
					})
		}
		/**
		 * Replaced only when the list differs, so rebinding an unchanged post keeps the rows.
		 */
		internal fun setWikiesData(data: List<AttachedWikiesShort>) {
			if (adapterWikies.items != data)
				adapterWikies.replaceAll(data)
		}
	}
	/**
	 * Used only in list mode. Every position is the row's adapterPosition at the moment of the
	 * tap.
	 */
	interface ListCallback {
		fun onPostClick(position: Int)
		fun scrollToPos(pos: Int)
		fun onItemMenuClick(view: View, position: Int)
		fun onItemShareClick(view: View, position: Int)
	}
	/**
	 * Positions here are adapter positions of the outer row. Methods that take isRepost let the
	 * receiver choose between the outer post and its first shared message.
	 */
	interface Callback {
		fun onUserClick(position: Int)
		fun onUserClick(user: Post.UserShortInfo)
		fun onRepostUserClick(position: Int)
		fun onGroupClick(position: Int)
		fun onRepostGroupClick(position: Int)
		fun onAnnouncementImageClick(position: Int)
		fun onRepostAnnouncementImageClick(position: Int)
		fun onItemMenuClick(view: View, position: Int)
		fun onLinkClick(position: Int, isRepost: Boolean)
		fun onItemShareClick(view: View, position: Int)
		fun onImageAttachmentClick(images: List<Attachment>, pos: Int)
		fun onFileAttachmentClick(attachment: Attachment)
		fun onWikiClick(wikie: AttachedWikiesShort)
		fun onBadgeClick(position: Int, isRepost: Boolean)
		fun onAddNewVariant(text: String, position: Int)
		fun onPollOptionClick(clickedItem: Any, isVoted: List<Int>, pos: Int, adapterPosition: Int,
							  manager: PollOptionsManager, isRepost: Boolean)
		fun onVoteButtonClick(adapterPosition: Int)
		fun onEventChangeType(adapterPosition: Int, attendanceType: Post.EventAttendanceType)
		fun onAddEventToCalendarClick(adapterPosition: Int)
		fun onDetailsClick(adapterPosition: Int)
		fun onLikeClick(adapterPosition: Int)
		fun onRepostClick(adapterPosition: Int)
		fun focusedCallback(view: View?)
	}
	companion object {
		/**
		 * Passing this as the change payload for a row makes onBindViewHolder refresh only the
		 * poll totals and voter avatars, skipping the full bind.
		 */
		const val VOTES_COUNT_PAYLOAD = 1
	}
}

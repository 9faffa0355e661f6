/*
 * Shows a run of announcements as timed stories, with one progress tab per item, while a presenter
 * decides which announcement is current. toAnnouncementsList packs the lists and index into an
 * intent. onCreate decodes them, hands them to AnnouncementViewPresenter and starts it, and the
 * presenter calls back addTabs, resetAnnouncement, setLiked and finished. Touches pause and resume
 * the tab at presenter.insideIndex. The side areas and each finished tab step the presenter, and
 * the viewed story ids go back as the activity result.
 */
package ru.brivavia.publications.announcements

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_announcement_view.*

import org.jetbrains.anko.textColor

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.extensions.fromHtmlCompat
import ru.brivavia.base.extensions.loadVector
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.extensions.setDrawableLeft
import ru.brivavia.base.views.StoryTab
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.network.response.announcements.Announcement
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.delegates.LargeLinkMovementMethod
import ru.brivavia.publications.publication.PublicationActivity
import ru.brivavia.utils.RandomGradient

import timber.log.Timber

class AnnouncementViewActivity : BaseActivity(), AnnouncementViewPresenter.View {
    companion object {
        const val EXTRA_HANDLER = "EXTRA_HANDLER"
        const val EXTRA_STORIES_VIEWED = "EXTRA_STORIES_VIEWED"
        const val STORY_DURATION = 5L


        /**
         * Packs the lists and the position into one JSON string extra, which onCreate turns back
         * into a handler with toAnnouncementHandler.
         */
        fun toAnnouncementsList(list: List<List<Announcement>>, index: Int, context: Context): Intent {
            val handler = AnnouncementHandler(list, index)
            return Intent(context, AnnouncementViewActivity::class.java).apply {
                putExtra(EXTRA_HANDLER, handler.toString())
            }
        }
    }

    lateinit var presenter: AnnouncementViewPresenter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)



        setContentView(R.layout.activity_announcement_view)

        val stringExtra = intent.getStringExtra(EXTRA_HANDLER)

        // The extra must be present. Without it the !! throws before any presenter exists.
        val handler = stringExtra!!.toAnnouncementHandler()

        presenter = AnnouncementViewPresenter(this, Injection.provideReadAnnouncement(), Injection.providePostLikeChange(), handler.list, handler.index)

        presenter.start()

        setListeners()
    }



    /**
     * Relies on addTabs having created a StoryTab at every index the presenter reports. Any other
     * child makes the cast throw.
     */
    private fun pauseStory() {
        (linearLayoutTabs.getChildAt(presenter.insideIndex) as StoryTab).pause()
    }

    private fun continueStory() {
        (linearLayoutTabs.getChildAt(presenter.insideIndex) as StoryTab).resume()
    }

    /**
     * Swaps only the drawable beside the like count and leaves its text and colour unchanged.
     */
    override fun setLiked(isLiked: Boolean) {
        val d = if (isLiked)
            ContextCompat.getDrawable(this, R.drawable.ic_liked_active)
        else
            ContextCompat.getDrawable(this, R.drawable.ic_liked_inactive)


        tvLikesCount.setDrawableLeft(d)
    }

    fun setListeners() {
        btnViewMore.onClick {
            openPost()
        }

        relativeLayoutBack.onClick {
            presenter.onPrevious()
        }

        relativeLayoutNext.onClick {
            presenter.onNext()
        }

        // Holding the picture pauses the current tab, and lifting the finger resumes it. Returning
        // true consumes every event, so no other touch handling on this view runs.
        imageViewPicture.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> pauseStory()
                MotionEvent.ACTION_UP -> continueStory()
            }

            true
        }

        relativeLayout.setOnTouchListener { v, event ->
            Timber.i("Action: " + event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> pauseStory()
                MotionEvent.ACTION_UP -> continueStory()
            }

            true
        }

        // Both counters use listeners that ignore repeat taps for DEFAULT_DELAY_MS after a handled
        // one.
        tvCommentsCount.setOnClickListener(OpenPostClickListener(
                DEFAULT_DELAY_MS,
                this
        ))

        tvLikesCount.setOnClickListener(ChangeLikeStateClickListener(
                DEFAULT_DELAY_MS,
                this
        ))
    }

    /**
     * Called from the button and from OpenPostClickListener. It throws if the presenter has no
     * current announcement.
     */
    internal fun openPost() {
        startActivity(PublicationActivity.createIntent(this, presenter.announcement!!.id))
    }

    override fun resetAnnouncement(announcement: Announcement, index: Int) {
        // Marks earlier tabs done and later ones empty. For index 2 of 4 tabs, tabs 0 and 1 are
        // activated and tabs 2 and 3 inactivated, and then tab 2 is reset.
        for (i in 0 until index) {
            (linearLayoutTabs.getChildAt(i) as StoryTab).setActivated()
        }

        for (i in index until linearLayoutTabs.childCount) {
            (linearLayoutTabs.getChildAt(i) as StoryTab).setInactivated()
        }

        Timber.i("Children length: " + linearLayoutTabs.childCount)


        (linearLayoutTabs.getChildAt(index) as StoryTab).apply {
            setInactivated()
            reset()
        }

        // A random gradient goes to the loader with the large image URL. Any exception is only
        // printed, so the text fields below still update.
        val gradientDrawable = RandomGradient.get()
        try {
            ImageLoader.loadDrawable(imageViewPicture, announcement.largeUrl, gradientDrawable, null,
                    imageViewPictureBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        textViewTitle.text = announcement.title
        textViewDescription.text = announcement.text.fromHtmlCompat()
        textViewDescription.setClickable(true)


        textViewDescription.movementMethod = LargeLinkMovementMethod.getInstance()
        tvLikesCount.text = announcement.likesCount.toString()
        tvCommentsCount.text = announcement.commentsCount.toString()
        tvCount.text = announcement.viewsCount.toString()
        // Only a liked announcement changes the counter's colour and icon here.
        if (announcement.alreadyLiked) {
            tvLikesCount.textColor = ContextCompat.getColor(this, R.color.accent)
            val loadVector = loadVector(R.drawable.ic_liked_active, tvLikesCount.context)
            tvLikesCount.setDrawableLeft(loadVector)
        }
        Timber.i("Announcement: " + announcement)

        setupActionBar()
    }

    private fun setupActionBar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)
    }

    override fun addTabs(length: Int, start: Int) {
        Timber.i("Add tabs: " + length + ", start: " + start)
        // Clearing first makes a repeated call rebuild the row instead of appending to it.
        linearLayoutTabs.removeAllViews()
        for (i in 0 until length) {
            Timber.i("Adding tab: " + i)
            // When a tab runs out, the presenter advances, just as a tap on the next area does.
            val tab = StoryTab(this, onFinish = {
                presenter.onNext()
            })
            if (i < start) {
                tab.setActivated()
            }
            // Zero width and weight 1/length split the row equally, and every tab but the last
            // gets an 8 pixel right gap. For example, length 3 gives each tab a third, with
            // margins 8, 8, 0.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f / length.toFloat()).apply {
                if (length > 1) {
                    if (i == length - 1) {
                        setMargins(0, 0, 0, 0)
                    } else {
                        setMargins(0, 0, 8, 0)
                    }
                }
            }

            tab.layoutParams = params
            linearLayoutTabs.addView(tab)
        }
    }

    override fun finished(stories: ArrayList<Long>) {
        val intent = Intent()
        // The viewed ids travel to the calling screen as an object array under
        // EXTRA_STORIES_VIEWED.
        intent.putExtra(EXTRA_STORIES_VIEWED, stories.toArray() as Serializable)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDisposed()
    }
}

/*
 * Shows one event's title, date, place and participant counts, and lets the user pick one of three
 * attendance statuses. The activity is the passive view for SingleEventPresenter. onCreate builds
 * the layout, the load and error views and the click listeners, then creates the presenter from
 * the event string carried in the intent and starts it. The presenter pushes data back through
 * setInfo, the count setters, setupButton, showMain and showError, while taps are forwarded to the
 * presenter. Each click listener ignores repeat taps until DEFAULT_DELAY_MS has passed.
 */
package ru.brivavia.event.single

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.amplitude.api.Amplitude

import java.util.ArrayList

import org.jetbrains.anko.backgroundDrawable

import ru.brivavia.app.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.extensions.getThemeAccentColor
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.events.Event
import ru.brivavia.event.participants.ParticipantsActivity
import ru.brivavia.event.participants.ParticipantsType
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.internal.di.Injection

import timber.log.Timber

class SingleEventActivity: BaseActivity(), SingleEventPresenter.View, LoadState{

    private lateinit var singleEventPresenter: SingleEventPresenter
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    /**
     * Sets the text before switching, so the error view appears with the new message; a null
     * message is passed straight to the TextView.
     */
    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    /**
     * Looked up with findViewById on every access rather than cached.
     */
    override val mainView get() = findViewById<LinearLayout>(R.id.llBase)

    /**
     * Runs the presenter's start again, repeating the whole initial load; the presenter is
     * assigned in onCreate before any reload can be requested.
     */
    override fun reloadAction() {
        singleEventPresenter.start()
    }

    override fun showPotentialCount(count: Int) {
        findViewById<TextView>(R.id.textViewPotentialParticipantsCount)
            .text = count.toString()
    }

    override fun showSureCount(count: Int) {
        findViewById<TextView>(R.id.textViewParticipantsCount)
            .text = count.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById call below, because views exist only after the layout
        // is inflated.
        setContentView(ru.cherkizovo.R.layout.activity_single_event)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        // The listeners read singleEventPresenter only when clicked, so registering them before
        // the lateinit is assigned on the next lines is fine.
        setupListeners()

        Amplitude.getInstance().logEvent("Opened SingleEvent")
        // The !! throws if the extra is missing, so this activity must be launched with an intent
        // from createIntent.
        val eventString = intent.getStringExtra(EXTRA_EVENT)!!
        // The presenter receives this activity as its view, the raw event string and the
        // attendance-change dependency from Injection.
        singleEventPresenter = SingleEventPresenter(this, eventString, Injection.provideChangeEventAttendanceStatus())
        singleEventPresenter.start()
    }

    override fun openParticipantsActivity(list: ArrayList<UserViewModel>, type: ParticipantsType){
        startActivity(ParticipantsActivity.createIntent(this, list, type))
    }

    /**
     * Each activate/deactivate pair swaps one segment between a chosen drawable with white text
     * and a not-chosen drawable with the theme accent text color; left, middle and right drawables
     * match the segment's position.
     */
    private fun activateSure() {
        findViewById<RelativeLayout>(R.id.rlSure).backgroundDrawable = ContextCompat.getDrawable(this, ru.cherkizovo.R.drawable.back_button_left_chosen)
        findViewById<TextView>(R.id.tvSure).setTextColor(ContextCompat.getColor(this, ru.cherkizovo.R.color.white))
    }

    private fun deactivateSure(){
        findViewById<RelativeLayout>(R.id.rlSure).backgroundDrawable = ContextCompat.getDrawable(this, ru.cherkizovo.R.drawable.back_button_left_not_chosen)
        findViewById<TextView>(R.id.tvSure).setTextColor(getThemeAccentColor(this))
    }

    private fun activateNotSure() {
        findViewById<RelativeLayout>(R.id.rlNotSure).backgroundDrawable = ContextCompat.getDrawable(this, ru.cherkizovo.R.drawable.back_button_middle_chosen)
        findViewById<TextView>(R.id.tvNotSure).setTextColor(ContextCompat.getColor(this, ru.cherkizovo.R.color.white))
    }

    private fun deactivateNotSure(){
        findViewById<RelativeLayout>(R.id.rlNotSure).backgroundDrawable = ContextCompat.getDrawable(this, ru.cherkizovo.R.drawable.back_button_middle_not_chosen)
        findViewById<TextView>(R.id.tvNotSure).setTextColor(getThemeAccentColor(this))
    }

    private fun activateNotGoing() {
        findViewById<RelativeLayout>(R.id.rlNotGoing).backgroundDrawable = ContextCompat.getDrawable(this, ru.cherkizovo.R.drawable.back_button_right_chosen)
        findViewById<TextView>(R.id.tvNotGoing).setTextColor(ContextCompat.getColor(this, ru.cherkizovo.R.color.white))
    }

    private fun deactivateNotGoing() {
        findViewById<RelativeLayout>(R.id.rlNotGoing).backgroundDrawable = ContextCompat.getDrawable(this, ru.cherkizovo.R.drawable.back_button_right_not_chosen)
        findViewById<TextView>(R.id.tvNotGoing).setTextColor(getThemeAccentColor(this))
    }

    override fun showMain() {
        switchToMain(true)
    }

    /**
     * Each known status activates exactly one segment and deactivates the other two; a value
     * matching none of the three constants leaves all segments as they were.
     */
    override fun setupButton(status: Int) {

        when(status){
            SingleEventPresenter.DEFINITELY_GOING -> {
                Timber.i("Activating definitely going")
                deactivateNotGoing()
                activateSure()
                deactivateNotSure()
            }
            SingleEventPresenter.NOT_SURE -> {
                Timber.i("Activating not sure")
                deactivateNotGoing()
                deactivateSure()
                activateNotSure()
            }
            SingleEventPresenter.NOT_GOING -> {
                Timber.i("Activating not going")
                activateNotGoing()
                deactivateSure()
                deactivateNotSure()
            }
        }
    }

    /**
     * date is nullable and is passed straight to the TextView.
     */
    override fun setInfo(place: String, date: String?, title: String) {
        findViewById<TextView>(R.id.textViewTitle).text = title
        findViewById<TextView>(R.id.textViewDate).text = date
        findViewById<TextView>(R.id.textViewPlace).text = place
    }

    /**
     * Every listener keeps its own notClicked flag. For example, a tap at 0 ms runs its action and
     * clears the flag, and a second tap before DEFAULT_DELAY_MS has passed does nothing. The
     * delayed post then sets the flag again, so the next tap works.
     */
    private fun setupListeners() {

        // The "potential" panel opens the NOT_SURE participant list, while the panel below opens
        // the SURE list.
        findViewById<RelativeLayout>(R.id.relativeLayoutPotential).setOnClickListener(object : View.OnClickListener {
            private var notClicked: Boolean = true
            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    singleEventPresenter.openParticipantsActivity(ParticipantsType.NOT_SURE)
                    view.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
                }
            }
        })

        findViewById<RelativeLayout>(R.id.relativeLayoutParticipants).setOnClickListener(object : View.OnClickListener {
            private var notClicked: Boolean = true
            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    singleEventPresenter.openParticipantsActivity(ParticipantsType.SURE)
                    view.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
                }
            }
        })

        // The attendance listeners only report the chosen status to the presenter and change no
        // highlighting here; the segments change only when setupButton is called.
        findViewById<RelativeLayout>(R.id.rlNotGoing).setOnClickListener(object : View.OnClickListener {
            private var notClicked: Boolean = true
            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    singleEventPresenter.clickedOnAttendance(SingleEventPresenter.NOT_GOING)
                    view.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
                }
            }
        })

        findViewById<RelativeLayout>(R.id.rlSure).setOnClickListener(object : View.OnClickListener {
            private var notClicked: Boolean = true
            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    singleEventPresenter.clickedOnAttendance(SingleEventPresenter.DEFINITELY_GOING)
                    view.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
                }
            }
        })

        findViewById<RelativeLayout>(R.id.rlNotSure).setOnClickListener(object : View.OnClickListener {
            private var notClicked: Boolean = true
            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    singleEventPresenter.clickedOnAttendance(SingleEventPresenter.NOT_SURE)
                    view.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
                }
            }
        })
    }

    companion object {
        private const val EXTRA_EVENT = "EXTRA_EVENT"
        /**
         * The event is carried as its toString() text, which is the exact string onCreate reads
         * back and hands to the presenter.
         */
        fun createIntent(context: Context, event: Event): Intent {
            val intent = Intent(context, SingleEventActivity::class.java)
            intent.putExtra(EXTRA_EVENT, event.toString())
            return intent
        }
    }
}

/*
 * Lists the participants of an event given through the intent, using the layout of the event type
 * lists. onCreate reads the list and the ParticipantsType, sets the title from the type and hands
 * the list to ParticipantsPresenter. The presenter shows the list, or the empty state for an empty
 * list, and turns taps into profile openings.
 */
package ru.brivavia.event.participants

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_event_type.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.group.participants.GroupParticipantDelegate
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.profile.UserProfileActivity

/**
 * Those sure to come to an event, or those who may ([ParticipantsType]), in the layout of the event
 * lists.
 */
class ParticipantsActivity : BaseActivity(), ParticipantsPresenter.View, LoadState {

    companion object {
        private const val EXTRA_PARTICIPANTS = "EXTRA_PARTICIPANTS"
        private const val EXTRA_TYPE = "EXTRA_TYPE"

        /**
         * Participants are passed as parcelables and the type as a serializable enum; onCreate
         * reads both back under these keys.
         */
        fun createIntent(context: Context, participants: ArrayList<UserViewModel>, type: ParticipantsType): Intent =
            Intent(context, ParticipantsActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_PARTICIPANTS, participants)
                .putExtra(EXTRA_TYPE, type)
    }

    private lateinit var presenter: ParticipantsPresenter
    private val adapter = DelegationAdapter()

    /**
     * LoadState cross-fades to and from the list view itself.
     */
    override val mainView: View get() = rvEvents
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_type)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened EventParticipants")

        // Without this extra, the cast fails.
        val type = intent.getSerializableExtra(EXTRA_TYPE) as ParticipantsType
        // SURE gets the participants title; NOT_SURE gets the potential participants title.
        supportActionBar?.setTitle(if (type == ParticipantsType.SURE) R.string.la_event_participants else R.string.la_event_potential)
        // Taps on a row go to the presenter by position.
        adapter.delegatesManager.addDelegate(GroupParticipantDelegate(this, Injection.provideColorGenerator(this), false,
            { presenter.clickedOnParticipant(it) }, {}))
        rvEvents.layoutManager = LinearLayoutManager(this)
        rvEvents.adapter = adapter

        // The !! makes a missing participants extra fail here rather than later in the presenter.
        presenter = ParticipantsPresenter(this, intent.getParcelableArrayListExtra<UserViewModel>(EXTRA_PARTICIPANTS)!!)
        presenter.start()
    }

    override fun showParticipants(participants: List<UserViewModel>) {
        adapter.replaceAll(participants)
    }

    /**
     * Bridges the presenter's no-argument call to LoadState's switchToEmpty(true).
     */
    override fun switchToEmpty() {
        switchToEmpty(true)
    }

    override fun openProfile(userId: Long) {
        startActivity(UserProfileActivity.createIntent(this, userId))
    }

    /**
     * The list came with the intent, so there is nothing to load again.
     */
    override fun reloadAction() {
        presenter.start()
    }
}

/*
 * Turns a JSON-serialized event into an Event and splits its users into confirmed and undecided
 * participant lists, then pushes counts, details and the current attendance state to the View.
 * start() must run first: it fills the lateinit event that every other method reads. Attendance
 * clicks send the chosen status through ChangeEventAttendanceStatus and update the button once the
 * call succeeds. Participant screens are opened with whichever list matches the requested
 * ParticipantsType.
 */
package ru.brivavia.event.single

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.events.ChangeEventAttendanceStatus
import ru.brivavia.domain.events.Event
import ru.brivavia.event.participants.ParticipantsType
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.utils.toFirstName

import timber.log.Timber

class SingleEventPresenter(
        private val view: View,
        private val serializedEvent: String,
        private val changeEventStatus: ChangeEventAttendanceStatus
) : SubscriptionsPresenter() {

    /**
     * The Int constants are the attendance codes used by users' attend and by the View's buttons;
     * the strings are what gets sent when changing status.
     */
    companion object {
        val ATTENDING = "Attending"
        val NOT_ATTENDING = "NotAttending"
        val MAYBE = "MaybeAttending"

        const val DEFINITELY_GOING = 0
        const val NOT_SURE = 1
        const val NOT_GOING = 2
    }

    /**
     * Set only by deserializeEvent(); reading it before start() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var event: Event

    var participantsList: ArrayList<UserViewModel> = ArrayList()
    var potentialParticipantsList: ArrayList<UserViewModel> = ArrayList()

    private fun deserializeEvent() {
        event = Gson().fromJson(serializedEvent, Event::class.java)
    }

    override fun start() {
        deserializeEvent()

        // Only attend 0 (DEFINITELY_GOING) and 1 (NOT_SURE) are kept; users with 2 or any other
        // value appear in neither list or count.
        event.eventUsers.forEach {
            Timber.i("Checking one of the users: $it")
            val firstName = it.fullName.toFirstName()
            when (it.attend) {
                DEFINITELY_GOING -> participantsList.add(UserViewModel(
                        it.userId,
                        it.fullName,
                        firstName,
                        null,
                        it.avatar,
                        null
                ))
                NOT_SURE -> potentialParticipantsList.add(UserViewModel(
                        it.userId,
                        it.fullName,
                        firstName,
                        null,
                        it.avatar,
                        null
                ))
            }
        }
        // Runs after the loop so both counts reflect the fully sorted lists.
        view.apply {
            showPotentialCount(potentialParticipantsList.size)
            showSureCount(participantsList.size)
            setInfo(event.place, event.completedDate, event.title)
            setupButton(event.attend)
            showMain()
        }
    }

    fun openParticipantsActivity(type: ParticipantsType) {
        when (type) {
            ParticipantsType.SURE -> view.openParticipantsActivity(
                    participantsList,
                    ParticipantsType.SURE
            )
            ParticipantsType.NOT_SURE -> view.openParticipantsActivity(
                    potentialParticipantsList,
                    ParticipantsType.NOT_SURE
            )
        }
    }

    /**
     * Maps the button code to its request string, e.g. 1 gives "MaybeAttending"; unknown codes
     * fall back to "NotAttending", so the value is never null.
     */
    fun clickedOnAttendance(status: Int) {
        val value: String? = when (status) {
            DEFINITELY_GOING -> ATTENDING
            NOT_SURE -> MAYBE
            NOT_GOING -> NOT_ATTENDING
            else -> NOT_ATTENDING
        }
        val subscription = changeEventStatus.execute(
                ChangeEventAttendanceStatus.Params(event.id, value)
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The button is set from the Int code the user clicked; the participant lists
                    // and counts stay as built in start().
                    view.apply {
                        showMain()
                        setupButton(status)
                    }
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        // Kept in subscriptions so the presenter base class holds every pending request.
        subscriptions.add(subscription)
    }

    interface View {
        fun showError(message: String?)
        fun showPotentialCount(count: Int)
        fun showSureCount(count: Int)
        fun setInfo(place: String, date: String?, title: String)

        fun openParticipantsActivity(list: ArrayList<UserViewModel>, type: ParticipantsType)
        fun setupButton(status: Int)
        fun showMain()
    }
}

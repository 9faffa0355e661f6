/*
 * Shows a fixed participant list, or the empty state when it has no entries, and maps a tapped
 * position to that user's id for opening the profile.
 */
package ru.brivavia.event.participants

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.group.modify.addparticipant.UserViewModel

/**
 * Shows the given participants of an event; a tap opens one's profile.
 */
class ParticipantsPresenter(
    private val view: View,
    private val participants: List<UserViewModel>
) : SubscriptionsPresenter() {

    override fun start() {
        if (participants.isEmpty()) view.switchToEmpty() else view.showParticipants(participants)
    }

    /**
     * The position indexes the same list passed to showParticipants, so it relies on the adapter
     * keeping that order.
     */
    fun clickedOnParticipant(position: Int) {
        view.openProfile(participants[position].id)
    }

    interface View {
        fun showParticipants(participants: List<UserViewModel>)
        fun switchToEmpty()
        fun openProfile(userId: Long)
    }
}

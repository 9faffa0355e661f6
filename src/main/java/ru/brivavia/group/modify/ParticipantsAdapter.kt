package ru.brivavia.group.modify

import ru.brivavia.base.DelegationAdapter
import ru.brivavia.group.modify.addparticipant.UserViewModel

/**
 * The chosen participants of a new group, after the "add participant" cell that is always first.
 */
class ParticipantsAdapter : DelegationAdapter() {

    init {
        items.add(AddParticipantDelegate.AddParticipantItem())
    }

    val participants: List<UserViewModel> get() = items.filterIsInstance<UserViewModel>()
}

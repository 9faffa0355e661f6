package ru.brivavia.group.modify.addparticipant

import ru.brivavia.base.DelegationAdapter

/**
 * The users to choose from on [AddParticipantActivity].
 */
class AddParticipantAdapter : DelegationAdapter()

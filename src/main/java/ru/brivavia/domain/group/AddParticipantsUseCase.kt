/*
 * Adds the given users to a group and returns which of them joined directly and which were only
 * invited.
 */
package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class AddParticipantsUseCase(private val groupsDataSource: GroupsDataSource) : SingleUseCase<AddedParticipants, AddParticipantsUseCase.Params>() {

    class Params(val groupId: Long, val userIds: List<Long>)

    override fun execute(params: Params): Single<AddedParticipants> =
        groupsDataSource.addParticipants(params.groupId, params.userIds)
}

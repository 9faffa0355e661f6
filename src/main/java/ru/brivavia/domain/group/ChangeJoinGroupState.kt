package ru.brivavia.domain.group

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

/**
 * Joins the group when join is true, leaves it otherwise.
 */
class ChangeJoinGroupState(private val groupsDataSource: GroupsDataSource) : CompletableUseCase<ChangeJoinGroupState.Params>() {

    class Params(val groupId: Long, val join: Boolean)

    override fun execute(params: Params): Completable =
        if (params.join) groupsDataSource.joinGroup(params.groupId) else groupsDataSource.leaveGroup(params.groupId)
}

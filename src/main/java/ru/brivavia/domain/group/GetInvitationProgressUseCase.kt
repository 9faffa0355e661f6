/*
 * Looks up, by group alias, the join-request status from GroupsDataSource; see
 * getInvitationProgress there for what true means.
 */
package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GetInvitationProgressUseCase(private val groupsDataSource: GroupsDataSource) : SingleUseCase<Boolean, GetInvitationProgressUseCase.Params>() {

    class Params(val alias: String)

    override fun execute(params: Params): Single<Boolean> = groupsDataSource.getInvitationProgress(params.alias)
}

/*
 * Loads one page of all groups; paging follows loadAllGroups in GroupsDataSource.
 */
package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class LoadAllGroups(private val groupsDataSource: GroupsDataSource) : SingleUseCase<List<Group>, LoadAllGroups.Params>() {

    class Params(val page: Int?)

    override fun execute(params: Params): Single<List<Group>> = groupsDataSource.loadAllGroups(params.page)
}

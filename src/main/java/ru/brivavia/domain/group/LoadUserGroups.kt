/*
 * Loads one page of any user's groups by id; LoadMyGroups calls the same data source method for
 * the current user.
 */
package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class LoadUserGroups(private val groupsDataSource: GroupsDataSource) : SingleUseCase<List<Group>, LoadUserGroups.Params>() {

    class Params(val userId: Long, val page: Int?)

    override fun execute(params: Params): Single<List<Group>> =
        groupsDataSource.loadUserGroups(params.userId, params.page)
}

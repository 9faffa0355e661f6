/*
 * Fetches a single group by its id from GroupsDataSource and emits it once.
 */
package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class LoadGroup(private val groupsDataSource: GroupsDataSource) : SingleUseCase<Group, LoadGroup.Params>() {

    class Params(val groupId: Long)

    override fun execute(params: Params): Single<Group> = groupsDataSource.loadGroup(params.groupId)
}

package ru.brivavia.domain.group

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

/**
 * Joins, or asks to join, the group with the given alias.
 */
class JoinGroup(private val groupsDataSource: GroupsDataSource) : CompletableUseCase<JoinGroup.Params>() {

    class Params(val alias: String)

    override fun execute(params: Params): Completable = groupsDataSource.joinGroupByAlias(params.alias)
}

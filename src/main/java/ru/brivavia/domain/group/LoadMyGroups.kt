/*
 * Loads a page of the signed-in user's groups through GroupsDataSource.loadUserGroups, using the
 * id from LocalDataSource.
 */
package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.base.SingleUseCase

/**
 * The groups of the signed-in user.
 */
class LoadMyGroups(
    private val groupsDataSource: GroupsDataSource,
    private val localDataSource: LocalDataSource
) : SingleUseCase<List<Group>, LoadMyGroups.Params>() {

    class Params(val page: Int?)

    /**
     * myUserId() is read on each execute call and is not cached in the use case.
     */
    override fun execute(params: Params): Single<List<Group>> =
        groupsDataSource.loadUserGroups(localDataSource.myUserId(), params.page)
}

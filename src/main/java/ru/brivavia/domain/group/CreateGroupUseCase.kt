/*
 * Creates a group from a name, description, visibility type and optional avatar path, and returns
 * the Group the data source builds.
 */
package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class CreateGroupUseCase(private val groupsDataSource: GroupsDataSource) : SingleUseCase<Group, CreateGroupUseCase.Params>() {

    /**
     * A null avatarPath creates the group without a photo.
     */
    class Params(val name: String, val description: String, val type: GroupType, val avatarPath: String?)

    override fun execute(params: Params): Single<Group> =
        groupsDataSource.createGroup(params.name, params.description, params.type, params.avatarPath)
}

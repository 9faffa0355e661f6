/*
 * Searches groups matching typed text for autocomplete, passing the text and two filter flags
 * straight to GroupsDataSource.
 */
package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GroupAutoComplete(private val groupsDataSource: GroupsDataSource) : SingleUseCase<List<Group>, GroupAutoComplete.Params>() {

    /**
     * Both filters default to false, so Params(text) searches without either.
     */
    class Params(
        val searchText: String,
        val includeAllClosedGroups: Boolean = false,
        val onlyAdminedGroups: Boolean = false
    )

    override fun execute(params: Params): Single<List<Group>> =
        groupsDataSource.autocomplete(params.searchText, params.includeAllClosedGroups, params.onlyAdminedGroups)
}

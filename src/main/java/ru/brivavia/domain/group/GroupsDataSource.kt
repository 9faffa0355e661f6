package ru.brivavia.domain.group

import io.reactivex.Completable
import io.reactivex.Single

import ru.brivavia.domain.files.Doc

interface GroupsDataSource {
    /**
     * Pages count from 1; an empty list means there are no more pages.
     */
    fun loadAllGroups(page: Int?): Single<List<Group>>
    fun loadUserGroups(userId: Long, page: Int?): Single<List<Group>>
    fun loadGroup(groupId: Long): Single<Group>
    fun autocomplete(searchText: String, includeAllClosedGroups: Boolean, onlyAdminedGroups: Boolean): Single<List<Group>>
    fun joinGroup(groupId: Long): Completable
    fun leaveGroup(groupId: Long): Completable
    fun joinGroupByAlias(alias: String): Completable
    /**
     * True while the request to join the group with this alias is still being processed.
     */
    fun getInvitationProgress(alias: String): Single<Boolean>
    fun createGroup(title: String, description: String, type: GroupType, avatarPath: String?): Single<Group>
    fun addParticipants(groupId: Long, userIds: List<Long>): Single<AddedParticipants>
    /**
     * Replaces the documents kept from the last fullscreen session.
     */
    fun saveLoadedDocsInFullscreen(docs: List<Doc>): Completable
    fun getLoadedDocsInFullscreen(): Single<List<Doc>>
}

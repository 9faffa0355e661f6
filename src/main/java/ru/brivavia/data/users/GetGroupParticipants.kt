/*
 * Loads a group's participant list one page at a time.
 */
package ru.brivavia.data.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.group.GroupParticipants
import ru.brivavia.domain.users.UsersDataSource

class GetGroupParticipants(
    private val usersDataSource: UsersDataSource
) : SingleUseCase<GroupParticipants, GetGroupParticipants.Params>() {

    override fun execute(
        params: Params
    ): Single<GroupParticipants> {
        // A non-null loadMoreUrl, taken from the previous GroupParticipants result, requests the
        // next page and ignores groupId; otherwise the first page is fetched with a null page
        // number.
        return if (params.loadMoreUrl != null) {
            usersDataSource.getMoreGroupParticipants(params.loadMoreUrl)
        } else {
            usersDataSource.getGroupParticipants(params.groupId, null)
        }
    }

    class Params(val groupId: Long, val loadMoreUrl: String?)
}

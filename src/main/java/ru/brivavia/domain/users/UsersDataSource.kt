/*
 * Declares the user operations the domain layer expects from its data layer: reading single users
 * and lists of them, editing the current user's profile and settings, following, complaints and
 * statistics. Reads return an RxJava Single with the result and writes return a Completable. The
 * interface fixes none of these: threads, caching and paging rules are set by its implementations.
 * Use cases such as UploadMyUserAvatar wrap single methods of it.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.domain.group.GroupParticipants
import ru.brivavia.domain.network.requests.complain.UserComplainReason
import ru.brivavia.domain.network.response.DataPage
import ru.brivavia.domain.network.response.ListUsersResponse
import ru.brivavia.domain.network.response.Photolayer
import ru.brivavia.domain.network.response.user.UsageAgreement
import ru.brivavia.domain.network.response.user.UserStatistics

interface UsersDataSource {

    fun getUser(id: Long): Single<User>

    fun getBigUser(id: Long): Single<BigUser>

    fun saveSocialAccounts(accounts: List<Account>): Completable

    /**
     * The page number is nullable.
     */
    fun getAllUsers(page: Int?): Single<ListUsersResponse>

    fun getUsers(ids: List<Long>): Single<ListUsersResponse>

    /**
     * Unlike searchUsers, this returns a plain list of users rather than a ListUsersResponse.
     */
    fun search(substring: String?): Single<List<User>>

    fun getGroupParticipants(groupId: Long, page: Int?): Single<GroupParticipants>

    fun getAvailablePhotolayers(): Single<List<Photolayer>>

    fun setPhotolayer(id: String?): Completable

    /**
     * Continues a participant list from a URL, where getGroupParticipants takes a group id and
     * page number.
     */
    fun getMoreGroupParticipants(loadMoreUrl: String): Single<GroupParticipants>

    fun getApiUrl(): Single<String>

    fun markUserAsInvited(userId: Long): Completable

    /**
     * Only lastName and birthday may be null. The birthday is passed as a String here even though
     * User stores a LocalDate. The call returns the updated User.
     */
    fun updateMyUser(fullName: String, lastName: String?, subdivision: String, position: String,
                     birthday: String?, about: String, hobby: String, region: String): Single<User>

    /**
     * Returns the updated User, whereas updateWorkPhone only completes.
     */
    fun updateMyPhone(phone: String): Single<User>

    fun updateWorkPhone(phone: String): Completable

    /**
     * UploadMyUserAvatar calls this with its Params.filePath.
     */
    fun uploadMyUserAvatar(filePath: String): Completable

    fun changePhoneVisibility(param: Boolean): Completable

    fun changeYearVisibility(param: Boolean): Completable

    /**
     * Following and followers are paged by a plain Int and return DataPage, unlike the Int? paging
     * of getAllUsers.
     */
    fun getFollowing(userId: Long, page: Int): Single<DataPage<User>>

    fun followUser(userId: Long): Completable

    fun unFollowUser(userId: Long): Completable

    fun updateLanguages(languages: String): Completable

    fun updateUniversities(list: List<University>): Completable

    fun updateWorkplaces(list: List<Work>): Completable

    fun sendUserComplain(id: Long, text: String, reason: UserComplainReason): Completable

    /**
     * The result is a String, not file contents typed as bytes.
     */
    fun downloadCV(userId: Long): Single<String>

    fun getFollowers(userId: Long, page: Int): Single<DataPage<User>>

    fun getUsersInstalledMessenger(): Single<List<User>>

    fun updatePresenceStatus(icon: String?, text: String?): Completable

    fun getUserStats(id: Long): Single<UserStatistics>

    fun getUsageAgreements(): Single<UsageAgreement>

    /**
     * Loads a user list from a given URL instead of building the request from parameters.
     */
    fun getUsersByUrl(url: String): Single<ListUsersResponse>

    fun searchUsers(searchText: String?): Single<ListUsersResponse>
}

/*
 * Bridges the user-related REST endpoints of UserService to the domain layer as RxJava Singles and
 * Completables. Every request goes through RestApi.prepareRequest, after which the response is
 * returned raw, unwrapped from a data or user field, or converted with the toModel extensions
 * declared at the top. Write-style calls become Completables through Completable.fromSingle or
 * toCompletable, keeping only success or error. Most methods move subscription to Schedulers.io(),
 * leaving the observe thread to the caller.
 */
package ru.brivavia.data.users

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.threeten.bp.LocalDate
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.UserService
import ru.brivavia.domain.Image
import ru.brivavia.domain.group.GroupParticipants
import ru.brivavia.domain.network.requests.ChangeYearVisibilityRequest
import ru.brivavia.domain.network.requests.SetPhoneVisibilityRequest
import ru.brivavia.domain.network.requests.SetPhotolayerRequest
import ru.brivavia.domain.network.requests.UpdateLanguageRequest
import ru.brivavia.domain.network.requests.UpdatePresenceStatusRequest
import ru.brivavia.domain.network.requests.UpdateUniversitiesRequest
import ru.brivavia.domain.network.requests.UpdateWorkRequest
import ru.brivavia.domain.network.requests.complain.UserComplainReason
import ru.brivavia.domain.network.requests.complain.UserComplainRequest
import ru.brivavia.domain.network.response.DataPage
import ru.brivavia.domain.network.response.ListUsersResponse
import ru.brivavia.domain.network.response.Photolayer
import ru.brivavia.domain.network.response.group.GroupParticipantsResponse
import ru.brivavia.domain.network.response.user.UsageAgreement
import ru.brivavia.domain.network.response.user.UserResponse
import ru.brivavia.domain.network.response.user.UserStatistics
import ru.brivavia.domain.users.Account
import ru.brivavia.domain.users.BigUser
import ru.brivavia.domain.users.University
import ru.brivavia.domain.users.User
import ru.brivavia.domain.users.UsersDataSource
import ru.brivavia.domain.users.Work

/**
 * Converts a network user into the domain User. Image fields fall back step by step: the thumbnail
 * uses thumbnail_url, else photo; the 2x image uses thumbnail_x2_url, else photoX2; the large
 * image uses photo_large_url, else photoX2, else photo. For example, with only photo set, all
 * three resolve to photo. The separate photo and photoX2 fields copy the thumbnail URLs with no
 * fallback. A null birth_date gives a null birthday, any other value is parsed by LocalDate.parse
 * as an ISO date, and null badge or edit-field lists become empty lists.
 */
fun UserResponse.User.toModel() = User(
    id = id,
    login = login,
    isActive = is_active,
    avatar = Image(
        thumbnail_url ?: photo,
        thumbnail_x2_url ?: photoX2,
        photo_large_url ?: photoX2 ?: photo
    ),
    fullName = full_name,
    displayedName = full_name_short,
    mainAlias = main_alias,
    birthday = birth_date?.let { LocalDate.parse(it) },
    reputation = User.Reputation(exp_points, exp_level),
    info = User.Info(
        about_me = about_me,
        education = education,
        hobby = hobby,
        workExperience = work_experience,
        subdivision = subdivision_title,
        roomLocation = room_location,
        position = position,
        region = region
    ),
    contacts = User.Contacts(
        email = contacts.email,
        telegram = contacts.telegram,
        facebook = contacts.facebook,
        vkontakte = contacts.vkontakte,
        linkedin = contacts.linkedin,
        phone_mobile = contacts.phone_mobile,
        phone_work = contacts.phone_work,
        skype = contacts.skype,
        twitter = contacts.twitter
    ),
    badges = badges?.map { User.Badge(it.id, it.count, it.icon) } ?: emptyList(),
    editSettings = User.EditSettings(
        allow_to_edit_fields = allow_to_edit_fields ?: emptyList(),
        disallow_to_edit_fields = disallow_to_edit_fields ?: emptyList()
    ),
    isFollowedByCurrentUser = this.is_followed_by_current_user,
    default_feed_type = default_feed_type,
    canUploadVideo = can_upload_video,
    photo = thumbnail_url,
    photoX2 = thumbnail_x2_url,
    photolayerUrl = photolayerUrl,
    presenceStatus = presenceStatus,
    presenceStatusIcon = presenceStatusIcon
)

/**
 * Maps each participant with the user toModel above and keeps loadMoreUrl, which
 * GetGroupParticipants later passes to getMoreGroupParticipants for the next page.
 */
fun GroupParticipantsResponse.toModel() = GroupParticipants(
    users.map { it.toModel() },
    loadMoreUrl
)

class UsersRepository @Inject constructor() : UsersDataSource {
    companion object {
        /**
         * Page number sent by getAllUsers when the caller passes null, so a null page and page 1
         * request the same data.
         */
        private const val START_PAGE = 1
        /**
         * Form-data part name under which uploadMyUserAvatar sends the image file.
         */
        private const val MULTIPART_BODY_NAME = "file"
        /**
         * Content type given to the avatar request body; the file is labelled JPEG whatever its
         * actual format.
         */
        val MEDIA_TYPE_IMAGE = "image/jpeg".toMediaType()
    }

    private val usersService: UserService = RestApi.createService(UserService::class.java)

    // Shared by getFollowing and getFollowers: converts every user in a ListUsersResponse with
    // toModel and carries hasMore into the DataPage.
    private val usersToPageMapper: (t: ListUsersResponse) -> DataPage<User> =
            { DataPage(it.users.map(UserResponse.User::toModel), it.hasMore) }

    override fun getUser(id: Long): Single<User> {
        return RestApi.prepareRequest(usersService.getUser(id))
                .map { it.user.toModel() }
                .subscribeOn(Schedulers.io())
    }

    // Returns the response's user object as is; unlike getUser, no toModel conversion is applied.
    override fun getBigUser(id: Long): Single<BigUser> {
        return RestApi.prepareRequest(usersService.getBigUser(id))
                .map { it.user }
                .subscribeOn(Schedulers.io())
    }

    // Completable.fromSingle discards the server response and signals only completion or the
    // request's error.
    override fun saveSocialAccounts(accounts: List<Account>) = Completable.fromSingle(
            RestApi.prepareRequest(usersService.saveSocialAccounts(accounts))).subscribeOn(Schedulers.io())

    // A null page falls back to START_PAGE, e.g. getAllUsers(null) requests page 1.
    override fun getAllUsers(page: Int?): Single<ListUsersResponse> {
        return RestApi.prepareRequest(usersService.getAllUsers(page ?: START_PAGE))
                .subscribeOn(Schedulers.io())
    }

    // Returns the prepared response unmapped, so the result type is whatever UserService.getUsers
    // declares.
    override fun getUsers(ids: List<Long>) =
            RestApi.prepareRequest(usersService.getUsers(ids))
                    .subscribeOn(Schedulers.io())

    // Same endpoint as searchUsers below, but returns only the converted user list and drops the
    // rest of the response.
    override fun search(substring: String?): Single<List<User>> {
        return RestApi.prepareRequest(usersService.searchUsers(substring))
                .map { it.users.map(UserResponse.User::toModel) }
                .subscribeOn(Schedulers.io())
    }

    // The page argument goes to the service as given, including null; GetGroupParticipants passes
    // null here and pages through getMoreGroupParticipants instead.
    override fun getGroupParticipants(groupId: Long, page: Int?): Single<GroupParticipants> {
        return RestApi.prepareRequest(usersService.getGroupParticipants(groupId, page))
                .map { it.toModel() }
                .subscribeOn(Schedulers.io())
    }

    override fun getAvailablePhotolayers(): Single<List<Photolayer>> {
        return RestApi.prepareRequest(usersService.getAvailablePhotolayers())
                .map { it.photoLayers }
                .subscribeOn(Schedulers.io())

    }

    override fun setPhotolayer(id: String?): Completable {
        return Completable.fromSingle(RestApi.prepareRequest(usersService.setPhotolayer(SetPhotolayerRequest(id))))
                .subscribeOn(Schedulers.io())
    }

    // Follows a continuation URL from a previous GroupParticipants result instead of building the
    // request from a group id.
    override fun getMoreGroupParticipants(loadMoreUrl: String): Single<GroupParticipants> {
        return RestApi.prepareRequest(usersService.getMoreGroupParticipants(loadMoreUrl))
                .map { it.toModel() }
                .subscribeOn(Schedulers.io())
    }

    override fun getApiUrl(): Single<String> {
        return RestApi.prepareRequest(usersService.getApiUrl())
                .subscribeOn(Schedulers.io())
                .map { it.data }
    }

    // Unlike most methods here, no scheduler is set, so the subscribing thread is left to the
    // caller.
    override fun markUserAsInvited(userId: Long): Completable {
        return RestApi.prepareRequest(usersService.inviteUser(userId)).toCompletable()
    }

    // Sends all profile fields in one call; lastName and birthday may be null, and the updated
    // user in the response is converted with toModel.
    override fun updateMyUser(fullName: String, lastName: String?, subdivision: String,
                              position: String, birthday: String?, about: String, hobby: String, region: String): Single<User> {
        return RestApi.prepareRequest(usersService.updateMyUser(fullName, lastName, subdivision,
                position, birthday, about, hobby, region)).map { it.user.toModel() }.subscribeOn(Schedulers.io())
    }

    override fun updateMyPhone(phone: String): Single<User> {
        return RestApi.prepareRequest(usersService.updateMyPhone(phone))
                .map { it.user.toModel() }
                .subscribeOn(Schedulers.io())
    }

    override fun updateWorkPhone(phone: String): Completable {
        return Completable.fromSingle(RestApi.prepareRequest(usersService.updateWorkPhone(phone)))
                .subscribeOn(Schedulers.io())
    }

    // Builds a multipart form from the file at filePath and uploads it, keeping only completion or
    // error.
    override fun uploadMyUserAvatar(filePath: String): Completable {
        return RestApi
                .prepareRequest(Single
                        .fromCallable {
                            // Building the body inside fromCallable defers it until subscription,
                            // so it runs on the io scheduler applied below and any exception
                            // thrown here is delivered as the stream's error.
                            val file = File(filePath)
                            val avatar = RequestBody.create(MEDIA_TYPE_IMAGE, file)
                            // The single part is named by MULTIPART_BODY_NAME and carries the
                            // file's own name as its filename.
                            MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart(MULTIPART_BODY_NAME, file.name, avatar)
                                    .build()
                        }
                        .flatMap { usersService.updateMyUserAvatar(it) })
                .subscribeOn(Schedulers.io())
                .toCompletable()
    }

    // subscribeOn is applied to the raw service call before prepareRequest wraps it, the opposite
    // order from most methods here; changeYearVisibility below does the same.
    override fun changePhoneVisibility(param: Boolean): Completable {
        return RestApi.prepareRequest(usersService.setPhoneMobileVisible(SetPhoneVisibilityRequest(param))
                .subscribeOn(Schedulers.io())).toCompletable()
    }

    override fun changeYearVisibility(param: Boolean): Completable {
        return RestApi.prepareRequest(usersService.setYearVisibility(ChangeYearVisibilityRequest(param))
                .subscribeOn(Schedulers.io())).toCompletable()
    }

    // Pages are numbered by the caller; the result goes through usersToPageMapper, so hasMore
    // tells whether another page exists.
    override fun getFollowing(userId: Long, page: Int): Single<DataPage<User>> {
        return RestApi.prepareRequest(usersService.getFollowing(userId, page))
                .map(usersToPageMapper)
                .subscribeOn(Schedulers.io())
    }

    override fun followUser(userId: Long): Completable {
        return RestApi.prepareRequest(usersService.followUser(userId)).subscribeOn(Schedulers.io()).toCompletable()
    }

    override fun unFollowUser(userId: Long): Completable {
        return RestApi.prepareRequest(usersService.unFollowUser(userId)).subscribeOn(Schedulers.io()).toCompletable()
    }

    // Languages are sent as one string inside UpdateLanguageRequest, not as a list.
    override fun updateLanguages(languages: String): Completable {
        return Completable.fromSingle(
                RestApi.prepareRequest(usersService.updateLanguages(UpdateLanguageRequest(languages)))
        ).subscribeOn(Schedulers.io())
    }

    override fun updateUniversities(list: List<University>): Completable {
        return Completable.fromSingle(
                RestApi.prepareRequest(usersService.updateEducations(UpdateUniversitiesRequest(list)))
        ).subscribeOn(Schedulers.io())
    }

    override fun updateWorkplaces(list: List<Work>): Completable {
        return Completable.fromSingle(
                RestApi.prepareRequest(usersService.updateWorks(UpdateWorkRequest(list)))
        ).subscribeOn(Schedulers.io())
    }

    // The complaint request carries the reason's value field rather than the enum itself, together
    // with the user id and free text.
    override fun sendUserComplain(id: Long, text: String, reason: UserComplainReason): Completable {
        return Completable.fromSingle(
                RestApi.prepareRequest(usersService.sendUserComplain(UserComplainRequest(id, reason.value, text)))
        ).subscribeOn(Schedulers.io())
    }

    override fun downloadCV(userId: Long): Single<String> {
        return RestApi.prepareRequest(usersService.downloadCV(userId)).subscribeOn(Schedulers.io())
                .map { it.data }
    }


    override fun getFollowers(userId: Long, page: Int): Single<DataPage<User>> {
        return RestApi.prepareRequest(usersService.getFollowers(userId, page))
                .map(usersToPageMapper)
                .subscribeOn(Schedulers.io())
    }

    // Converts every returned user with toModel and drops the rest of the response.
    override fun getUsersInstalledMessenger(): Single<List<User>> =
            RestApi.prepareRequest(usersService.getUsersInstalledMessenger())
                    .map { it.users.map(UserResponse.User::toModel) }
                    .subscribeOn(Schedulers.io())

    override fun updatePresenceStatus(icon: String?, text: String?): Completable =
            Completable.fromSingle(
                    RestApi.prepareRequest(usersService.updatePresenceStatus(UpdatePresenceStatusRequest(icon, text)))
                            .subscribeOn(Schedulers.io())
            )

    override fun getUserStats(id: Long): Single<UserStatistics> =
            RestApi.prepareRequest(usersService.getStatsById(id))
                    .map { it.userStatistics }
                    .subscribeOn(Schedulers.io())

    override fun getUsageAgreements(): Single<UsageAgreement> {
        return RestApi.prepareRequest(usersService.getUsageAgreements())
                .subscribeOn(Schedulers.io())
                .map { it.data }
    }

    // Fetches a user list from a full URL rather than from fixed parameters, returning the raw
    // response so the caller keeps hasMore.
    override fun getUsersByUrl(url: String): Single<ListUsersResponse> {
        return RestApi.prepareRequest(usersService.getUsersByUrl(url))
                .subscribeOn(Schedulers.io())
    }

    // Same request as search, but returns the raw ListUsersResponse, including hasMore, instead of
    // converted users.
    override fun searchUsers(searchText: String?): Single<ListUsersResponse> {
        return RestApi.prepareRequest(usersService.searchUsers(searchText))
                .subscribeOn(Schedulers.io())
    }

}

/*
 * Maps server group responses to domain models and serves groups from the REST service, with
 * locally stored documents. Each network call goes through RestApi.prepareRequest, has its
 * response mapped to domain types and is subscribed on the io scheduler. Calls that change state
 * become Completables that keep only success or failure. The fullscreen document list is written
 * to and read from a private preferences file as JSON.
 */
package ru.brivavia.data.group

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.GroupsService
import ru.brivavia.data.users.toModel
import ru.brivavia.domain.Image
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.group.AddedParticipants
import ru.brivavia.domain.group.Group
import ru.brivavia.domain.group.GroupType
import ru.brivavia.domain.group.GroupsDataSource
import ru.brivavia.domain.network.requests.AddUsersRequest
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.group.AddedParticipantsResponse
import ru.brivavia.domain.network.response.group.GroupsResponse

/**
 * The creator's profile image is built from the group's own photo URLs: preview and default both
 * use photo_file_url, and original uses photo_file_url_large. A missing stats object leaves both
 * counts null rather than zero.
 */
fun GroupsResponse.Group.toModel(): Group {

        return Group(
            id = id,
            createdAt = createdAt,
            webUrl = web_url,
            url = url,
            mainAlias = main_alias,
            title = title,
            description = description,
            type = GroupType.parse(type),
            creator = Group.Creator(
                id = created_by_user_id,
                profileImage = Image(
                    previewFileUrl = photo_file_url,
                    defaultFileUrl = photo_file_url,
                    originalFileUrl = photo_file_url_large
                )
            ),
            photoFileUrl = photo_file_url,
            photoFileUrlLarge = photo_file_url_large,
            photoFileUrlOriginal = photo_file_url_original,
            isJoinedByCurrentUser = is_joined_by_current_user,
            onlyGroupAdminCanCreatePosts = only_group_admin_can_create_posts,
            currentUserCanPublishAnnouncements = current_user_can_publish_announcements,
            stats = Group.Stats(
                membersCount = stats?.members,
                messagesCount = stats?.messages
            )
        )
    }

/**
 * A null list in the response stays null in the model instead of becoming empty; each user in a
 * non-null list goes through the users toModel mapper.
 */
fun AddedParticipantsResponse.toModel(): AddedParticipants {
    return AddedParticipants(
        added_to_group?.map { it.toModel() },
        invited_to_group?.map { it.toModel() }
    )
}

/**
 * Groups from the server. The documents loaded by the fullscreen viewer are kept as JSON in a
 * private preferences file, so every instance sees the same list.
 */
class GroupsRepository(
    private val rxSchedulers: RxSchedulers,
    private val gson: Gson,
    context: Context
) : GroupsDataSource {

    /**
     * The service is created once for each repository instance and shared by all of its calls.
     */
    private val groupsService = RestApi.createService(GroupsService::class.java)
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Shared pipeline for the list endpoints: the raw call goes through prepareRequest and each
     * group is mapped. Because of subscribeOn, the request runs on the io scheduler whatever
     * thread subscribes.
     */
    private fun Single<GroupsResponse>.toGroups(): Single<List<Group>> =
        RestApi.prepareRequest(this)
            .map { response -> response.groups.map { it.toModel() } }
            .subscribeOn(rxSchedulers.io)

    /**
     * Completable.fromSingle drops the response body, so callers only see completion or the error
     * raised by the prepared request.
     */
    private fun Single<BaseResponse>.toCompletable(): Completable =
        Completable.fromSingle(RestApi.prepareRequest(this).subscribeOn(rxSchedulers.io))

    override fun loadAllGroups(page: Int?): Single<List<Group>> = groupsService.getAllGroups(page).toGroups()

    override fun loadUserGroups(userId: Long, page: Int?): Single<List<Group>> =
        groupsService.getGroupsForUser(userId, page).toGroups()

    override fun loadGroup(groupId: Long): Single<Group> =
        RestApi.prepareRequest(groupsService.getGroup(groupId))
            .map { it.group.toModel() }
            .subscribeOn(rxSchedulers.io)

    override fun autocomplete(searchText: String, includeAllClosedGroups: Boolean, onlyAdminedGroups: Boolean): Single<List<Group>> =
        groupsService.autocomplete(searchText, includeAllClosedGroups, onlyAdminedGroups).toGroups()

    override fun joinGroup(groupId: Long): Completable = groupsService.join(groupId).toCompletable()

    override fun leaveGroup(groupId: Long): Completable = groupsService.leave(groupId).toCompletable()

    override fun joinGroupByAlias(alias: String): Completable = groupsService.joinByAlias(alias).toCompletable()

    /**
     * Emits only the inProgress flag of the response.
     */
    override fun getInvitationProgress(alias: String): Single<Boolean> =
        RestApi.prepareRequest(groupsService.getInviteProgress(alias))
            .map { it.inProgress }
            .subscribeOn(rxSchedulers.io)

    /**
     * Without an avatar the photo part is sent empty.
     */
    override fun createGroup(title: String, description: String, type: GroupType, avatarPath: String?): Single<Group> =
        Single.defer {
            // Inside defer, the file and multipart parts are built at subscription time on the io
            // scheduler, not when createGroup is called. For "/sdcard/a.jpg" the part is named
            // "photo" with the file name "a.jpg". The file is read only when the body is written,
            // so a missing file fails during the request.
            val photo = avatarPath?.let {
                val file = File(it)
                MultipartBody.Part.createFormData("photo", file.name, file.asRequestBody("image/*".toMediaType()))
            } ?: MultipartBody.Part.createFormData("photo", "")
            // The parts go in the order title, description, type value, photo, and the type is
            // sent as its value string.
            RestApi.prepareRequest(
                groupsService.create(
                    MultipartBody.Part.createFormData("title", title),
                    MultipartBody.Part.createFormData("description", description),
                    MultipartBody.Part.createFormData("type", type.value),
                    photo
                )
            )
        }
            .map { it.group.toModel() }
            .subscribeOn(rxSchedulers.io)

    override fun addParticipants(groupId: Long, userIds: List<Long>): Single<AddedParticipants> =
        RestApi.prepareRequest(groupsService.addParticipants(AddUsersRequest(groupId, userIds)))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)

    /**
     * Each call replaces the whole stored list, and an empty list is stored as "[]". With no
     * subscribeOn, the write runs on the subscribing thread; apply updates memory at once and
     * saves to disk in the background.
     */
    override fun saveLoadedDocsInFullscreen(docs: List<Doc>): Completable = Completable.fromAction {
        prefs.edit().putString(KEY_LOADED_DOCS, gson.toJson(docs)).apply()
    }

    /**
     * The anonymous TypeToken subclass keeps the List<Doc> element type for Gson, so items come
     * back as Doc objects. When nothing is stored, an empty list is emitted.
     */
    override fun getLoadedDocsInFullscreen(): Single<List<Doc>> = Single.fromCallable {
        prefs.getString(KEY_LOADED_DOCS, null)
            ?.let { gson.fromJson<List<Doc>>(it, object : TypeToken<List<Doc>>() {}.type) }
            ?: emptyList()
    }

    private companion object {
        const val PREFS_NAME = "groups"
        const val KEY_LOADED_DOCS = "KEY_LOADED_DOCS_IN_FULLSCREEN"
    }
}

package ru.brivavia.data.users

import org.threeten.bp.LocalDate
import ru.brivavia.domain.Image
import ru.brivavia.domain.group.GroupParticipants
import ru.brivavia.domain.network.response.group.GroupParticipantsResponse
import ru.brivavia.domain.network.response.user.UserResponse
import ru.brivavia.domain.users.User

/**
 * Each avatar size prefers its thumbnail field and falls back to the photo fields. A null
 * birth_date stays null, otherwise LocalDate.parse throws on a non-ISO date. Null badge and
 * edit-field lists become empty lists.
 */
fun UserResponse.User.toModel() = User(
    id = id,
    login = login,
    is_active = is_active,
    avatar = Image(
        thumbnail_url ?: photo,
        thumbnail_x2_url ?: photoX2,
        photo_large_url ?: photoX2 ?: photo
    ),
    name = full_name,
    displayedName = full_name_short,
    alias = main_alias,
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
    is_followed_by_current_user = this.is_followed_by_current_user,
    default_feed_type = default_feed_type,
    canUploadVideo = can_upload_video,
    photo = thumbnail_x2_url,
    photoX2 = thumbnail_url,
    photoLargeUrl = photolayerUrl,
    presenceStatus = presenceStatus,
    presenceStatusIcon = presenceStatusIcon
)

/**
 * Participants keep server order, and loadMoreUrl is carried through for fetching the next page.
 */
fun GroupParticipantsResponse.toModel() = GroupParticipants(
    users.map { it.toModel() },
    loadMoreUrl
)

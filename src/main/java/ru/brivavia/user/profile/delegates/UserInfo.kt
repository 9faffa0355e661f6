package ru.brivavia.user.profile.delegates

import com.google.gson.Gson
import ru.brivavia.group.modify.addparticipant.UserViewModel

/**
 * The header row of a user's posts: city, division and the first followers with their total.
 * It travels between screens as its toString() JSON, read back with [toUserInfo].
 */
class UserInfo(
    region: String?,
    subdivision: String?,
    val subscribers: List<UserViewModel>,
    subscribersCount: Int
) {
    val city = region
    val division = subdivision
    val count = subscribersCount

    override fun toString(): String = Gson().toJson(this)
}

fun toUserInfo(json: String): UserInfo = Gson().fromJson(json, UserInfo::class.java)

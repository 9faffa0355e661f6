package ru.brivavia.domain.notifications

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface NotificationsDataSource {
    fun load(): Single<List<Notification>>
    fun read(vararg notifications: Notification): Completable
    fun getUnreadCount(): Int
    fun observeUnreadCount(): Observable<Int>
    fun fetch(): Completable
    fun registerDevice(token: String): Completable
    fun unregisterDevice(): Completable
    fun getPushSettings(): Single<PushSettings>
    fun isDeviceRegistered(): Single<Boolean>
    fun setDeviceRegisteredStatus(isRegistered: Boolean): Completable
    fun setPushSettings(
            postReply: Boolean?,
            commentedPost: Boolean?,
            commentLike: Boolean?,
            postLike: Boolean?,
            commentHelpful: Boolean?,
            commentMentioned: Boolean?,
            postMentioned: Boolean?,
            addToGroup: Boolean?,
            inviteToGroup: Boolean?,
            newFollower: Boolean?
    ): Completable

    fun clear(): Completable
}

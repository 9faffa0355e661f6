/*
 * Keeps the ids of groups whose notifications are muted, stored as strings in one string set in
 * shared preferences. Blocking and unblocking read the set, build a new one with the id added or
 * removed, and commit it synchronously. A group counts as enabled when its id is absent from the
 * set.
 */
package ru.brivavia.data.group.notifications

import android.content.SharedPreferences
import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.domain.group.notifications.GroupNotificationsDataSource

class GroupNotificationsRepository constructor(
    private val sharedPreferences: SharedPreferences,
    private val rxSchedulers: RxSchedulers
) : GroupNotificationsDataSource {

    companion object {
        private const val KEY_BLOCKED_GROUPS_FOR_NOTIFICATIONS = "KEY_BLOCKED_GROUPS_FOR_NOTIFICATIONS"
    }

    override fun blockNotifications(groupId: Long): Completable {
        return Completable.fromAction {
            // plus builds a new set instead of changing the one returned by preferences. Blocking
            // an id twice leaves the set unchanged.
            val blockedGroups = this.getBlockedGroupsIds().plus(groupId.toString())
            sharedPreferences.edit().putStringSet(KEY_BLOCKED_GROUPS_FOR_NOTIFICATIONS, blockedGroups).commit()
        }
    }

    override fun unBlockNotifications(groupId: Long): Completable {
        return Completable.fromAction {
            val blockedGroups = this.getBlockedGroupsIds().minus(groupId.toString())
            sharedPreferences.edit().putStringSet(KEY_BLOCKED_GROUPS_FOR_NOTIFICATIONS, blockedGroups).commit()
        }
    }

    private fun getBlockedGroupsIds(): Set<String> {
        // The empty default for a missing key keeps the non-null assertion from failing.
        return sharedPreferences.getStringSet(KEY_BLOCKED_GROUPS_FOR_NOTIFICATIONS, HashSet())!!
    }

    override fun isNotificationForGroupEnabled(groupId: Long): Single<Boolean> {
        return Single.fromCallable {
            val enabled = !this.getBlockedGroupsIds().contains(groupId.toString())
            return@fromCallable enabled
        }
            .subscribeOn(rxSchedulers.computation)
    }

    override fun clear(): Completable {
        return Completable.fromAction {
            // Putting null removes the key, so later reads fall back to the empty set and every
            // group reads as enabled.
            sharedPreferences.edit().putStringSet(KEY_BLOCKED_GROUPS_FOR_NOTIFICATIONS, null).commit()
        }
    }
}

/*
 * Exposes messenger-app state: an unread-count stream, install and package lookups, and loading
 * and saving of SavedPushes.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface MessengerDataSource {

    fun observeUnreadCount(): Observable<Int>

    fun isMessengerInstalled(): Single<Boolean>

    fun getMessengerPackage(): Single<String>

    fun getMessengerPushes(): Single<SavedPushes>

    fun saveMessengerPushes(savedPushes: SavedPushes?): Completable
}

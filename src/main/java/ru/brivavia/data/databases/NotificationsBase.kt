/*
 * Caches notifications in a Paper book whose name is also the one key it writes, so each save
 * replaces the previous list.
 */
package ru.brivavia.data.databases

import io.paperdb.Book
import io.paperdb.Paper
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import ru.brivavia.domain.databases.DatabasesDataSource
import ru.brivavia.domain.notifications.Notification
import timber.log.Timber

/**
 * Database for notifications: the last loaded list, kept under one key.
 */
class NotificationsBase : DatabasesDataSource {

    private val book: Book = Paper.book(KEY)

    companion object {
        private const val KEY = "notifications"
    }

    fun saveResponse(notifications: List<Notification>): Completable {
        Timber.i("Saving notifications response")
        return Completable.fromCallable {
            // Runs on the io scheduler when subscribed; the log line above is written at call
            // time, even if nothing subscribes.
            book.write(KEY, notifications)
        }
            .subscribeOn(Schedulers.io())
    }

    override fun isContentAvailable(): Boolean {
        return book.allKeys.isNotEmpty()
    }

    override fun completeDestroy(): Completable {
        // No scheduler is set here, so the book is destroyed on the subscribing thread.
        return Completable.fromCallable {
            book.destroy()
        }
    }
}

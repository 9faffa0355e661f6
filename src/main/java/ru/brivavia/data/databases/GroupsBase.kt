/*
 * A Paper book named after type. Content counts as available while the book holds any key, and
 * completeDestroy deletes the whole book once subscribed.
 */
package ru.brivavia.data.databases

import io.paperdb.Book
import io.paperdb.Paper
import io.reactivex.Completable
import ru.brivavia.domain.databases.DatabasesDataSource

/**
 * Database for groups, one book per list type.
 */
class GroupsBase(val type: String) : DatabasesDataSource {

    private val book: Book = Paper.book(type)

    override fun isContentAvailable(): Boolean {
        return book.allKeys.isNotEmpty()
    }

    override fun completeDestroy(): Completable {
        return Completable.fromCallable {
            book.destroy()
        }
    }
}

/*
 * Persists one list of users in the Paper book "people", stored under a key equal to the book
 * name. Saving writes the response's user list on the io scheduler. Loading reads that list back
 * and wraps it in a new ListUsersResponse with status "ok", so no other fields of the saved
 * response are kept.
 */
package ru.brivavia.data.databases

import io.paperdb.Book
import io.paperdb.Paper
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import ru.brivavia.domain.network.response.ListUsersResponse
import ru.brivavia.domain.network.response.user.UserResponse
import timber.log.Timber

/**
 * Database for people
 */

class PeopleBase {

    private val book: Book = Paper.book(KEY)

    companion object {
        private const val KEY = "people"

        // Destroys the whole "people" book, so it can run without an instance.
        fun completeDestroy(): Completable {
            return Completable.fromCallable {
                Paper.book(KEY).destroy()
            }
        }
    }

    fun getPeopleResponse(): Single<ListUsersResponse> {
        Timber.i("Loading chats from people")
        return Single.fromCallable {
            val users: List<UserResponse.User> = book.read(KEY)
            val response = ListUsersResponse(users)
            response.status = "ok"
            response
        }
    }

    fun savePeopleResponse(people: ListUsersResponse): Completable {
        Timber.i("Saving chats response")
        return Completable.fromCallable {
            book.write(KEY, people.users)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * True when the book holds any key at all; this class only writes KEY into it.
     */
    fun arePeopleAvailable(): Boolean {
        return book.allKeys.isNotEmpty()
    }
}

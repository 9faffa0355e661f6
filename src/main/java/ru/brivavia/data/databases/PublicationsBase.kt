/*
 * Caches posts on disk with Paper, using one book per feed type plus id, and stores each post
 * under a key built from its creation time and author id. Creating an instance records its id in a
 * registry book named after the type. completeDestroy later walks these registries to find and
 * delete every per-id book of the five listed types. Saves run on the io scheduler, and a read
 * returns at most READING_LIMIT posts.
 */
package ru.brivavia.data.databases

import io.paperdb.Book
import io.paperdb.Paper
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import ru.brivavia.domain.databases.DatabasesDataSource
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.PostsData
import timber.log.Timber

class PublicationsBase(val type: String, val id: String? = null): DatabasesDataSource {

    /**
     * The book name is a plain concatenation: type "KEY_USER_PUBLICATIONS" with id "42" gives
     * "KEY_USER_PUBLICATIONS42", the same name completeDestroy rebuilds. A null id adds the text
     * "null" both here and in the registry entry, so the two still match.
     */
    private val book: Book = Paper.book(type + id)
    private val publications: Book = Paper.book(type)

    init {
        try {
            publications.write(id.toString(), id.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    companion object {
        const val KEY_MAIN_PUBLICATIONS = "KEY_MAIN_PUBLICATIONS"
        const val KEY_USER_PUBLICATIONS = "KEY_USER_PUBLICATIONS"
        const val KEY_GROUP_PUBLICATIONS = "KEY_GROUP_PUBLICATIONS"
        const val KEY_TOPICS_PUBLICATIONS = "KEY_TOPICS_PUBLICATIONS"
        const val KEY_NEWS_PUBLICATIONS = "KEY_NEWS_PUBLICATIONS"
        val KEYS = listOf(KEY_MAIN_PUBLICATIONS, KEY_USER_PUBLICATIONS, KEY_GROUP_PUBLICATIONS, KEY_TOPICS_PUBLICATIONS, KEY_NEWS_PUBLICATIONS)

        const val READING_LIMIT = 10
    }

    fun getPublicationsResponse(): Single<PostsData> {
        return Single.fromCallable {
            // Keys are "<createdAt>_<authorId>"; take the last READING_LIMIT and return them newest first
            val posts: List<Post> = book.allKeys
                .sortedBy {
                    // Sorting compares only the createdAt part of each key, as strings; sortedBy
                    // is stable, so keys with equal prefixes keep their existing order.
                    it.split("_")[0]
                }
                .run {
                    // This is the start of the newest window: 25 keys give subList(15, 25), while
                    // 7 keys give subList(0, 7).
                    val limit = if (size <= READING_LIMIT) 0 else size - READING_LIMIT
                    return@run subList(limit, size)
                }
                .map {
                    book.read<Post>(it)
                }
                .reversed()

            PostsData(posts, null)
        }
    }

    fun savePublicationsResponse(messages: PostsData): Completable {
        Timber.i("Saving publications response")
        return Completable.fromCallable {
            // A null posts list saves nothing and still completes.
            messages.posts?.forEach { post ->
                this.saveSinglePublication(post)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    fun saveSinglePublication(model: Post) {
        // A post with the same creation time and author writes to the same key, so saving it again
        // replaces the stored copy.
        book.write(model.createdAt.toString() + "_" + model.author.id, model)
    }

    fun savePublication(model: Post): Completable {
        Timber.i("Saved single publication")
        return Completable.fromCallable {
            saveSinglePublication(model)
        }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    override fun isContentAvailable(): Boolean {
        return book.allKeys.isNotEmpty()
    }

    override fun completeDestroy(): Completable {
        return Completable.fromCallable {
            // Each type's registry book lists the ids recorded by the constructor. Only the per-id
            // books named type plus id are destroyed; the registry books themselves are left in
            // place.
            KEYS.forEach { key ->
                Paper.book(key)
                    .allKeys
                    .forEach {
                        Timber.i("Clearing $it in $key")
                        Paper.book(key + it)
                            .destroy()
                    }
            }
        }
    }
}

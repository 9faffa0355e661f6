/*
 * Keeps one edited post and one start request type in the app's default SharedPreferences, each
 * wrapped in an RxJava source so the work runs only on subscription. Every save overwrites the
 * post's JSON under the same key. Reads run on the computation scheduler; writes run on the
 * subscribing thread.
 */
package ru.brivavia.data.publications

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.PublicationsDataSource

/**
 * Используется для хранения в SharedPreferences отредактированной публикации
 */
class PublicationsRepository(
        context: Context,
        private val gson: Gson,
        private val rxSchedulers: RxSchedulers
) : PublicationsDataSource {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    override fun saveEditedPost(post: Post): Single<Long> {
        return Single.fromCallable {
            // commit writes synchronously; its boolean result is dropped, and the post id is
            // emitted either way.
            prefs.edit().putString(PUBLICATION, gson.toJson(post)).commit()
            return@fromCallable post.id
        }
    }

    override fun getEditedPost(): Single<Post> {
        return Single.fromCallable {
            // With no saved post the string is null, Gson returns null, and the Single signals an
            // error instead of emitting.
            gson.fromJson(prefs.getString(PUBLICATION, null), Post::class.java)
        }.subscribeOn(
                rxSchedulers.computation
        )
    }

    override fun getPostStartRequestType(): Single<Int> {
        return Single.fromCallable {
            prefs.getInt(
                    PUBLICATION_START_TYPE,
                    DEFAULT_START_TYPE
            )
        }.subscribeOn(rxSchedulers.computation)
    }

    /**
     * A null type is stored as -1, so it reads back the same as one that was never saved.
     */
    override fun savePostStartRequestType(publicationsType: Int?): Completable {
        return Completable.fromCallable {
            prefs
                .edit()
                .putInt(
                    PUBLICATION_START_TYPE,
                    publicationsType ?: DEFAULT_START_TYPE
                ).commit()
        }
    }

    private companion object {
        @Deprecated("")
        const val PUBLICATION = "Repository.Publication.Saved"
        @Deprecated("")
        const val PUBLICATION_START_TYPE = "Repository.Publication_start_type"
        @Deprecated("")
        const val DEFAULT_START_TYPE = -1
    }
}

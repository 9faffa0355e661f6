/*
 * Declares storage for a post being edited and for the post start request type, read and written
 * as Rx results.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import io.reactivex.Single

interface PublicationsDataSource {

    fun saveEditedPost(post: Post): Single<Long>

    fun getEditedPost(): Single<Post>

    fun getPostStartRequestType(): Single<Int>

    fun savePostStartRequestType(publicationsType: Int?): Completable

}

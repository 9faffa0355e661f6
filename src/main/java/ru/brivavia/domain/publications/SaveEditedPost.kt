/*
 * Use case that passes an edited Post to PublicationsDataSource.saveEditedPost and emits the Long
 * that call returns, unchanged.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class SaveEditedPost constructor(private val publicationsDataSource: PublicationsDataSource)
    : SingleUseCase<Long, SaveEditedPost.Params>() {

    override fun execute(params: Params): Single<Long> =
            publicationsDataSource.saveEditedPost(params.post)

    class Params(val post: Post)
}

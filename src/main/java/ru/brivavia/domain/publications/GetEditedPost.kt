/*
 * Reads getEditedPost from the publications data source; the Void? params are unused, so null can
 * be passed.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class GetEditedPost(private val publicationsDataSource: PublicationsDataSource) :
    SingleUseCase<Post, Void?>() {
    override fun execute(params: Void?) =
        publicationsDataSource.getEditedPost()
}

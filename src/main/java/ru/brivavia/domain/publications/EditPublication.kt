/*
 * Edits a publication's text: execute passes the post id and new text to the gateway and returns
 * its Single of Post.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class EditPublication(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Post, EditPublication.Params>() {
    override fun execute(params: Params) = networkGateway.editPublication(
        postId = params.postId,
        text = params.text
    )


    class Params(
        val postId: Long,
        val text: String
    )
}

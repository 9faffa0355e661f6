/*
 * Edits an announcement: execute sends the post id with the new text and title to the gateway and
 * returns its Single of Post.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.base.SingleUseCase

class EditAnnouncement(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<Post, EditAnnouncement.Params>() {
    override fun execute(params: Params) = networkGateway.editAnnouncement(
        postId = params.postId,
        text = params.text,
        title = params.title
    )


    class Params(
        val postId: Long,
        val text: String,
        val title: String
    )
}

/*
 * Edits a comment's text only after the local current user is obtained, because flatMapCompletable
 * chains the gateway's editComment onto myUser.
 */
package ru.brivavia.domain.publications

import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.base.CompletableUseCase

class EditPublicationComment(
    private val networkGateway: PublicationsNetworkGateway,
    private val localDataSource: LocalDataSource
) : CompletableUseCase<EditPublicationComment.Params>() {
    override fun execute(params: Params) =
        localDataSource.myUser().flatMapCompletable {
            // The user value is ignored, and an error from myUser stops the chain before this
            // request is made.
            networkGateway.editComment(
                commentId = params.commentId, text = params.text
            )
        }


    class Params(
        val commentId: Long,
        val text: String
    )
}

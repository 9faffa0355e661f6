/*
 * Fetches the text of one comment by its id through the gateway's getClearComment, emitting it as
 * a single String.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetPlainComment(private val networkGateway: PublicationsNetworkGateway) :
    SingleUseCase<String, GetPlainComment.Params>() {

    class Params(val commentId: Long)

    override fun execute(params: Params): Single<String> = networkGateway.getClearComment(params.commentId)

}

/*
 * Toggles the user's vote for one poll option. It first picks which post id to send, then calls
 * removeVote or addVote on the gateway with that option index.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class ChangePollVote(private val networkGateway: PublicationsNetworkGateway) :
    CompletableUseCase<ChangePollVote.Params>() {

    override fun execute(params: Params): Completable {
        // For a repost the vote goes to the first shared message, so sharedMessages.data must not
        // be empty or indexing throws.
        val postId =
            if (params.isRepost) (params.post.sharedMessages.data[0]).id else params.post.id

        // isSelected true means the option is already chosen, so the call removes that vote.
        return if (params.isSelected) {
            networkGateway.removeVote(postId, params.optionIndex)
        } else {
            networkGateway.addVote(postId, params.optionIndex)
        }
    }


    class Params(
        val isSelected: Boolean, val post: Post,
        val optionIndex: Int, val isRepost: Boolean
    )
}

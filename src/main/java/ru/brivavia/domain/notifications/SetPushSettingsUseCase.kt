package ru.brivavia.domain.notifications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class SetPushSettingsUseCase(private val networkGateway: NotificationsDataSource) : CompletableUseCase<SetPushSettingsUseCase.Params>() {

    override fun execute(params: Params): Completable = networkGateway.setPushSettings(
            params.postReply, params.commentedPost, params.commentLike, params.postLike,
            params.commentHelpful, params.commentMentioned, params.postMentioned,
            params.addToGroup, params.inviteToGroup, params.newFollower
    )

    class Params(
            val postReply: Boolean?, val commentedPost: Boolean?, val commentLike: Boolean?, val postLike: Boolean?,
            val commentHelpful: Boolean?, val commentMentioned: Boolean?, val postMentioned: Boolean?,
            val addToGroup: Boolean?, val inviteToGroup: Boolean?, val newFollower: Boolean?
    )
}

package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.messenger.MessageDataSource

/**
 * Sends the user an invitation message in a new chat, then marks the user as invited.
 */
class InviteUserViaChat(
    private val usersDataSource: UsersDataSource,
    private val messageDataSource: MessageDataSource
) : CompletableUseCase<InviteUserViaChat.Params>() {

    override fun execute(params: Params): Completable =
        messageDataSource.createChat(params.userId, params.message, null).ignoreElement()
            .andThen(usersDataSource.markUserAsInvited(params.userId))

    class Params(val userId: Long, val message: String)
}

/*
 * Sends a complaint about the user with the given id, with a reason and free text.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.network.requests.complain.UserComplainReason

class SendUserComplain(private val usersDataSource: UsersDataSource) : CompletableUseCase<SendUserComplain.Parameters>() {

    /**
     * The call takes id, text, reason, while Parameters declares id, reason, text, so keep the two
     * orders apart.
     */
    override fun execute(params: Parameters): Completable =
        usersDataSource.sendUserComplain(params.id, params.text, params.reason)

    class Parameters(val id: Long, val reason: UserComplainReason, val text: String)
}

/*
 * Forwards the optional icon and text to UsersDataSource.updatePresenceStatus as a Completable.
 * The field is named networkGateway, but it holds a UsersDataSource.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.users.UsersDataSource

class UpdatePresenceStatus constructor(private val networkGateway: UsersDataSource) : CompletableUseCase<UpdatePresenceStatus.Params>() {
    override fun execute(params: Params): Completable =
            networkGateway.updatePresenceStatus(params.icon, params.text)

    class Params(val icon: String?, val text: String?)
}

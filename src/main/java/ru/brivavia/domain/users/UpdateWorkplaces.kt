/*
 * Sends the whole list of Work entries in one updateWorkplaces call; Params only wraps the list.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class UpdateWorkplaces(private val usersDataSource: UsersDataSource) : CompletableUseCase<UpdateWorkplaces.Params>() {

    override fun execute(params: Params): Completable = usersDataSource.updateWorkplaces(params.works)

    class Params(val works: List<Work>)
}

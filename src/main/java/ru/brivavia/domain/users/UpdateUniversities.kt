/*
 * Sends the whole list of University entries in one updateUniversities call; Params only wraps the
 * list.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class UpdateUniversities(private val usersDataSource: UsersDataSource) : CompletableUseCase<UpdateUniversities.Params>() {

    override fun execute(params: Params): Completable = usersDataSource.updateUniversities(params.universities)

    class Params(val universities: List<University>)
}

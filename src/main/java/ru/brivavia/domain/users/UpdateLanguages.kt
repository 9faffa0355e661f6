/*
 * Saves the profile's languages as one String and passes it unchanged to updateLanguages.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class UpdateLanguages(private val usersDataSource: UsersDataSource) : CompletableUseCase<UpdateLanguages.Params>() {

    override fun execute(params: Params): Completable = usersDataSource.updateLanguages(params.language)

    class Params(val language: String)
}

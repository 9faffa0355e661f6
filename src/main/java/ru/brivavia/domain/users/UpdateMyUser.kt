/*
 * A profile update that also refreshes the locally stored copy of the user.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.base.CompletableUseCase

/**
 * Sends the profile fields and saves the user the server returns. The birthday goes as yyyy-MM-dd.
 */
class UpdateMyUser(
    private val usersDataSource: UsersDataSource,
    private val localDataSource: LocalDataSource
) : CompletableUseCase<UpdateMyUser.Params>() {

    /**
     * A null birthday is sent as null; for example, 5 March 1990 becomes "1990-03-05". Locale.US
     * fixes the pattern's output whatever the device locale is.
     */
    override fun execute(params: Params): Completable = with(params) {
        // The Completable finishes only after saveUser has run, and it drops the returned user. If
        // the call fails, the Completable fails and nothing is saved.
        Completable.fromSingle(
            usersDataSource.updateMyUser(fullName, lastName, subdivision, position,
                birthday?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) }, about, hobby, region)
                .doOnSuccess { localDataSource.saveUser(it) }
        )
    }

    class Params(
        val fullName: String,
        val lastName: String?,
        val subdivision: String,
        val position: String,
        val birthday: Date?,
        val about: String,
        val hobby: String,
        val region: String
    )
}

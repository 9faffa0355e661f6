/*
 * Finishes a home-code login: the gateway turns code and uid into an id, the user with that id is
 * loaded, a phone from params is written only when the profile has no mobile number, and the final
 * user is saved locally.
 */
package ru.brivavia.domain.auth

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.users.UsersDataSource

class ContinueHomeCodeLogin constructor(
    private val networkGateway: AuthNetworkGateway,
    private val localDataSource: LocalDataSource,
    private val usersDataSource: UsersDataSource
) : CompletableUseCase<ContinueHomeCodeLogin.Params>() {

    override fun execute(params: Params): Completable {
        // The chain is subscribed on the io scheduler, and an error at any step ends the
        // Completable without calling saveUser.
        return Completable
            .fromSingle(
                networkGateway.continueHomeCodeLogin(params.code, params.uid)
                    .subscribeOn(Schedulers.io())
                    .flatMap { id -> usersDataSource
                        .getUser(id)
                        .flatMap { user ->
                            // Only fill in the phone if the user has no mobile number yet
                            if (user.contacts.phone_mobile.isNullOrEmpty()) {
                                // If neither the profile nor params has a phone, the loaded user
                                // is passed on as is; otherwise the user returned by updateMyPhone
                                // is the one that gets saved.
                                if (params.phone.isNullOrEmpty()) {
                                    Single.just(user)
                                } else usersDataSource.updateMyPhone(params.phone)
                            } else Single.just(user)
                        }
                    }
                    .doOnSuccess { localDataSource.saveUser(it) }
            )
    }

    class Params(
        val code: String,
        val uid: String,
        val phone: String? = null
    )
}

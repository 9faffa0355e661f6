/*
 * Completes an SMS-code login through the network gateway and, when the returned pair carries a
 * numeric id, fetches that user, stores it locally and emits the same pair. Otherwise the pair is
 * emitted unchanged.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.users.UsersDataSource

class LoginBySmsCode(private val networkGateway: AuthNetworkGateway,
                     private val localDataSource: LocalDataSource,
                     private val usersDataSource: UsersDataSource): SingleUseCase<Pair<String?, Long?>, LoginBySmsCode.Params>() {

    override fun execute(params: Params): Single<Pair<String?, Long?>> =
            networkGateway.completeLoginByPhone(params.url, params.confirmationId, params.smsCode)
                    .flatMap { userLoginPair ->
                        if(userLoginPair.second != null)
                            usersDataSource.getUser(userLoginPair.second!!)
                                    .doOnSuccess { user ->
                                        localDataSource.saveUser(user)
                                    }
                                    .doOnError {
                                        // Failures in the fetch or in saveUser clear the auth
                                        // token, but the error still reaches the subscriber.
                                        networkGateway.removeAuthToken()
                                    }
                                    .map { userLoginPair }
                        else Single.fromCallable { userLoginPair }
                    }

    class Params(val url: String, val confirmationId: String, val smsCode: String)
}

package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.users.UsersDataSource

/**
 * Sets the password of the SNILS account (registered or reset) and signs the user in; the user is
 * then loaded and saved locally.
 */
class CompleteSnilsRegistration(
    private val networkGateway: AuthNetworkGateway,
    private val localDataSource: LocalDataSource,
    private val usersDataSource: UsersDataSource
) : CompletableUseCase<CompleteSnilsRegistration.Params>() {

    override fun execute(params: Params): Completable = Completable.fromSingle(
        networkGateway.completeSnilsRegistration(params.url, params.login, params.password, params.repeatedPassword, params.hash)
            .flatMap { usersDataSource.getUser(it) }
            .doOnSuccess { localDataSource.saveUser(it) }
    )

    class Params(val url: String, val login: String, val password: String, val repeatedPassword: String, val hash: String)
}

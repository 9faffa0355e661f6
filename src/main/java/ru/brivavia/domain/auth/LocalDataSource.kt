/*
 * Declares the local session store: the current user, saved login data, login status and per-id
 * block flags. Reads of the user, login data and status are Rx types; the id and block calls are
 * synchronous.
 */
package ru.brivavia.domain.auth

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.domain.users.User

interface LocalDataSource {

    fun saveUser(me: User?)

    fun myUserId(): Long

    fun myUser(): Single<User>

    fun saveUserLoginData(userLoginData: UserLoginData): Completable

    fun getUserLoginData(): Single<UserLoginData>

    fun isLogged(): Single<Boolean>

    fun setUserBlock(userId: Long)

    fun isUserBlocked(userId: Long): Boolean

}

/*
 * Keeps the current user's data in the default SharedPreferences as Gson JSON: the user object, a
 * separate user id, login data and a list of blocked user ids. The Single reads run on the io
 * scheduler and parse default JSON when nothing is stored, so they emit a placeholder instead of
 * failing.
 */
package ru.brivavia.data.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.auth.UserLoginData
import ru.brivavia.domain.users.User

/**
 * Datasource для взаимодействия с локальным хранением данных
 * Здесь хранятся данные для работы с текущим пользователем
 * Здесь должны храниться только базовые данные
 */
class LocalDataSourceImpl @Inject constructor(
    @ApplicationContext val context: Context
) : LocalDataSource {
    /**
     * Preference keys; renaming one leaves the values saved under the old key unreachable.
     */
    private companion object {
        @Deprecated("Устарело")
        const val BLOCK_USER_LIST = "BLOCK_USER_LIST"
        @Deprecated("Устарело")
        const val USER = "auth.user"
        @Deprecated("Устарело")
        const val USER_ID = "auth.user_id"
        @Deprecated("Устарело")
        const val USER_LOGIN_DATA = "auth.user_login_data"
    }

    val gson = Gson()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Refilled from preferences on every check or update without being cleared, so entries repeat
     * in memory. Only distinct ids are written back.
     */
    private val blockedUsers = mutableListOf<String>()

    /**
     * Залогинен ли.
     */
    override fun isLogged(): Single<Boolean> = myUser().map { it.login != null }

    /**
     * A stored id of 0 means none was saved, so the id is read from the stored user JSON and
     * cached. With no user saved, the default JSON gives -1, which is written, so later calls
     * return -1 without parsing.
     */
    override fun myUserId(): Long {

        var result = prefs.getLong(USER_ID, 0L)

        if (result == 0L) {
            val savedUser =
                gson.fromJson(prefs.getString(USER, "{\"id\": -1}"), User::class.java)
            saveUserId(savedUser.id)
            result = savedUser.id
        }

        return result
    }

    override fun saveUser(me: User?) {

        val prefsEditor = prefs.edit()

        // A null user removes the JSON entry and stores id 0, so myUserId falls back to -1.
        prefsEditor.putString(USER, me?.let { gson.toJson(it) })
        prefsEditor.putLong(USER_ID, me?.id ?: 0L)
        prefsEditor.apply()
    }

    private fun saveUserId(id: Long) {
        val prefsEditor = prefs.edit()
        prefsEditor.putLong(USER_ID, id)
        prefsEditor.apply()
    }

    /**
     * Получить данные текущего пользователя из локального хранилища, фоновым потоком.
     */
    override fun myUser(): Single<User> = Single.fromCallable {
        gson.fromJson(
            prefs.getString(USER, "{\"id\": -1}"),
            User::class.java
        )
    }.subscribeOn(Schedulers.io())

    /**
     * commit writes synchronously on the subscribing thread. Its false result for a failed write
     * is ignored, so the Completable still completes.
     */
    override fun saveUserLoginData(userLoginData: UserLoginData): Completable =
        Completable.fromCallable { prefs.edit().putString(USER_LOGIN_DATA, gson.toJson(userLoginData)).commit() }

    override fun getUserLoginData(): Single<UserLoginData> = Single.fromCallable {
        gson.fromJson(
            prefs.getString(USER_LOGIN_DATA, "{netAddress: \"\", login:\"\"}"),
            UserLoginData::class.java
        )
    }.subscribeOn(Schedulers.io())

    /**
     * Entries that don't parse as a Long never match.
     */
    override fun isUserBlocked(userId: Long): Boolean {
        updateBlockList(prefs.getString(BLOCK_USER_LIST, null))
        return blockedUsers.any { it.toLongOrNull() == userId }
    }

    override fun setUserBlock(userId: Long) {
        updateBlockList(prefs.getString(BLOCK_USER_LIST, null))
        blockedUsers.add(userId.toString())

        prefs.edit()
            .putString(BLOCK_USER_LIST, Gson().toJson(blockedUsers.distinct()))
            .apply()
    }

    /**
     * A null saved string makes Gson return null, and the list stays unchanged.
     */
    private fun updateBlockList(savedList: String?) {
            val blockedUserResult = Gson().fromJson<Array<String>?>(savedList, Array<String>::class.java)
            blockedUserResult?.let { blockedUsers.addAll(it) }
    }

}

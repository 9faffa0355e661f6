/*
 * Holds a network address and login, plus a shared default text.
 */
package ru.brivavia.domain.auth

class UserLoginData(val netAddress: String, val login: String) {

    companion object {
        const val DEFAULT = "{netAddress: \"\", login:\"\"}"
    }
}

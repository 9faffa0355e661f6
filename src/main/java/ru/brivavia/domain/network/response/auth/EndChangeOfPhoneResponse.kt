/*
 * Wraps one User; unlike the other auth responses, it has no base class.
 */
package ru.brivavia.domain.network.response.auth

import ru.brivavia.domain.users.User

class EndChangeOfPhoneResponse(
    val user: User
)

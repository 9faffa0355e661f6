/*
 * Wraps a user as a ContactContainer whose contact is that user.
 */
package ru.brivavia.main.contacts

import ru.brivavia.domain.users.User

class FollowingContactModel(val user: User) : ContactContainer {

    override val contact: User
        get() = user
}

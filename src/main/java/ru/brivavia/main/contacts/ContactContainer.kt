package ru.brivavia.main.contacts

import ru.brivavia.domain.users.User

/**
 * A row of the contacts list that stands for one user.
 */
interface ContactContainer {
    val contact: User
}

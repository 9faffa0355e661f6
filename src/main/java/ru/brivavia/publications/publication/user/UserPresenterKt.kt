/*
 * Converts a domain User into the UserViewModel shown in lists.
 */
@file:JvmName("UserPresenterKt")

package ru.brivavia.publications.publication.user

import ru.brivavia.domain.users.User

fun User.toViewModel() = UserViewModel(id, fullName, avatar?.maxAvailable, mainAlias)

/*
 * Maps domain users to the add-participant view model, deriving the first name from the full name.
 */
package ru.brivavia.utils

import ru.brivavia.domain.users.User
import ru.brivavia.group.modify.addparticipant.UserViewModel
import timber.log.Timber

fun User.toViewModel(): UserViewModel {
    Timber.i("User to viewModel: $this")
    // The photo argument prefers photoX2 and falls back to photo when it is null.
    return UserViewModel(
        id,
        fullName,
        fullName.toFirstName(),
        info?.position,
        photoX2 ?: photo,
        photolayerUrl
    )
}

fun String.toFirstName(): String{
    // Returns the text before the first space, so "Anna Ivanova" gives "Anna"; an empty string or
    // one starting with a space gives "".
    val parts: List<String> = this.split(" ")
    return parts[0]
}

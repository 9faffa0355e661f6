/*
 * Maps a voter's short info to a UserViewModel, taking the first name from the full name.
 */
@file:JvmName("PollVotersPresenterKt")

package ru.brivavia.publications.poll.voters

import ru.brivavia.domain.network.response.publications.PostResponse
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.utils.toFirstName

fun PostResponse.ShortUserInfo.toUserViewModel() =
    UserViewModel(userId, fullName, fullName.toFirstName(), null, urlPhoto, null)

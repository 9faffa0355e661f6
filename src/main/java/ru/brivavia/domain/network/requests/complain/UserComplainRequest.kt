package ru.brivavia.domain.network.requests.complain

/**
 * reason is a [UserComplainReason.value].
 */
class UserComplainRequest(
    val id: Long,
    val reason: String,
    val text: String
)

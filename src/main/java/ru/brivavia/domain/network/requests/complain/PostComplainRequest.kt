package ru.brivavia.domain.network.requests.complain

/**
 * reason is a [PostComplainReason.value].
 */
class PostComplainRequest(
    val id: Long,
    val reason: String,
    val text: String
)

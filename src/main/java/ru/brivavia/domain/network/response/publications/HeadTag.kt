package ru.brivavia.domain.network.response.publications

/**
 * A tag that filters the main feed.
 */
class HeadTag(
    val id: Long,
    val title: String
)

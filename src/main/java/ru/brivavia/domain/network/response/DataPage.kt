package ru.brivavia.domain.network.response

/**
 * One page of a paged list; [hasMore] tells whether another page follows.
 */
class DataPage<T>(val data: List<T>, val hasMore: Boolean)

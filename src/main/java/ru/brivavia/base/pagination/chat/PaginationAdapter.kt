package ru.brivavia.base.pagination.chat

/**
 * A [DelegationAdapter] that pages its items in through a [Loader].
 */
abstract class PaginationAdapter<T> : DelegationAdapter<T>() {

    interface Loader {
        /**
         * Asks for the items after the first [offset] ones.
         */
        fun onLoadMore(offset: Int)
    }
}

package ru.brivavia.domain.base

/**
 * A use case that loads one page, counted from 1, of a paged list.
 */
abstract class PagedSingleUseCase<T> : SingleUseCase<T, PagedSingleUseCase.Params>() {

    class Params(val page: Int)
}

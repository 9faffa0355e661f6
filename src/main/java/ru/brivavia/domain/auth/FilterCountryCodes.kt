/*
 * Loads every country code and keeps those whose name starts with the query, ignoring case; an
 * empty query keeps the whole list.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class FilterCountryCodes constructor(private val dataSource: CountryCodeDataSource) : SingleUseCase<List<CountryCode>, FilterCountryCodes.Params>() {

    override fun execute(params: Params): Single<List<CountryCode>> {
        return dataSource
                .getCodes()
                .map { list -> list.filter { it.name.startsWith(params.query, true) } }
    }

    class Params(val query: String)
}

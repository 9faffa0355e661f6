/*
 * Returns the full, unfiltered country code list from the data source; it takes no parameters, so
 * callers pass null.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetCountryCodes constructor(private val dataSource: CountryCodeDataSource) : SingleUseCase<List<CountryCode>, Void?>() {

    override fun execute(params: Void?): Single<List<CountryCode>> {
        return dataSource.getCodes()
    }
}

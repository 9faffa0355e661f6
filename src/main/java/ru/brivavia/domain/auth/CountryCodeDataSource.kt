/*
 * Supplies the country telephone codes that a phone number can start with.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single

interface CountryCodeDataSource {

    fun getCodes(): Single<List<CountryCode>>
}

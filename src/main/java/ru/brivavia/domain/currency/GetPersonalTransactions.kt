/*
 * Fetches one page of personal wallet transactions from the currency data source, passing page and
 * itemsPerPage through unchanged.
 */
package ru.brivavia.domain.currency

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.currency.WalletTransactions

class GetPersonalTransactions(private val currencyDataSource: CurrencyDataSource) : SingleUseCase<WalletTransactions, GetPersonalTransactions.Params?>() {

    override fun execute(params: Params?): Single<WalletTransactions> {
        // Params must be non-null despite the nullable type, since the !! throws
        // NullPointerException.
        return currencyDataSource.getPersonalTransactions(params!!.page, params.itemsPerPage)
    }

    class Params(val page: Int, val itemsPerPage: Int)
}

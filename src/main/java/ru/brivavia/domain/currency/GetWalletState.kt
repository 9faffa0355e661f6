/*
 * Returns the wallet state from the currency data source; Params carries no fields and execute
 * never reads it, so null is accepted.
 */
package ru.brivavia.domain.currency

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.currency.WalletStateObject

class GetWalletState(private val currencyDataSource: CurrencyDataSource) : SingleUseCase<WalletStateObject, GetWalletState.Params?>() {

    class Params

    override fun execute(params: GetWalletState.Params?): Single<WalletStateObject> {
        return currencyDataSource.getWalletState()
    }

}

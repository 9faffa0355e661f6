/*
 * Wraps the currency data source's instruction request as a single use case; execute ignores its
 * params and returns that Single unchanged.
 */
package ru.brivavia.domain.currency

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.currency.CurrencyInstruction

class GetCurrencyInstruction(private val currencyDataSource: CurrencyDataSource) : SingleUseCase<CurrencyInstruction, Void?>() {

    override fun execute(params: Void?): Single<CurrencyInstruction> {
        return currencyDataSource.getInstruction()
    }

}

/*
 * The user's wallet on the server: its current state, the transactions one page of itemsPerPage at
 * a time, and the currency instruction.
 */
package ru.brivavia.domain.currency

import io.reactivex.Single
import ru.brivavia.domain.network.response.currency.CurrencyInstruction
import ru.brivavia.domain.network.response.currency.WalletStateObject
import ru.brivavia.domain.network.response.currency.WalletTransactions

interface CurrencyDataSource {

    fun getWalletState(): Single<WalletStateObject>

    fun getPersonalTransactions(page: Int, itemsPerPage: Int): Single<WalletTransactions>

    fun getInstruction(): Single<CurrencyInstruction>
}

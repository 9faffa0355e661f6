/*
 * Wallet data from the currency REST service. Each call wraps the service's request with
 * RestApi.prepareRequest, unpacks the data field of the response and subscribes on the io
 * scheduler.
 */
package ru.brivavia.data.currency

import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.CurrencyService
import ru.brivavia.domain.currency.CurrencyDataSource
import ru.brivavia.domain.network.response.currency.CurrencyInstruction
import ru.brivavia.domain.network.response.currency.WalletStateObject
import ru.brivavia.domain.network.response.currency.WalletTransactions

class CurrencyRepository(private val rxSchedulers: RxSchedulers) : CurrencyDataSource {

    /**
     * One service instance per repository, shared by all three calls.
     */
    private val currencyService = RestApi.createService(CurrencyService::class.java)

    override fun getWalletState(): Single<WalletStateObject> =
        RestApi.prepareRequest(currencyService.getWalletState())
            .map { it.data }
            .subscribeOn(rxSchedulers.io)

    /**
     * page and itemsPerPage are passed to the service unchanged.
     */
    override fun getPersonalTransactions(page: Int, itemsPerPage: Int): Single<WalletTransactions> =
        RestApi.prepareRequest(currencyService.getWalletTransactions(page, itemsPerPage))
            .map { it.data }
            .subscribeOn(rxSchedulers.io)

    override fun getInstruction(): Single<CurrencyInstruction> =
        RestApi.prepareRequest(currencyService.getInstruction())
            .map { it.data }
            .subscribeOn(rxSchedulers.io)
}

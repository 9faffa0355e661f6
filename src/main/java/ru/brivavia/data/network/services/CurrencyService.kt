/*
 * Declares Retrofit GETs under the apigateway/api/mobile/wallets prefix for wallet state, personal
 * transaction history and instruction text. Each sends the CUSTOM_TOKEN_KEY header and returns a
 * Single.
 */
package ru.brivavia.data.network.services

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import ru.brivavia.domain.network.response.currency.CurrencyInstructionResponse
import ru.brivavia.domain.network.response.currency.WalletStateResponse
import ru.brivavia.domain.network.response.currency.WalletTransactionsResponse

interface CurrencyService {

    @GET("apigateway/api/mobile/wallets/state")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getWalletState(): Single<WalletStateResponse>

    /**
     * Both page and itemsPerPage are non-null Int, so both are sent on every request.
     */
    @GET("apigateway/api/mobile/wallets/transactions/personal")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getWalletTransactions(
        @Query("page") page: Int,
        @Query("itemsPerPage") itemsPerPage: Int
    ): Single<WalletTransactionsResponse>

    @GET("apigateway/api/mobile/wallets/settings/text_settings/instruction_mobile")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getInstruction(): Single<CurrencyInstructionResponse>

}

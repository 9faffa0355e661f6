/*
 * Response that wraps one WalletTransactions page, the items plus the remaining page count, in
 * data.
 */
package ru.brivavia.domain.network.response.currency

import ru.brivavia.domain.network.response.BaseResponse

class WalletTransactionsResponse(val data: WalletTransactions) : BaseResponse()

/*
 * Response that wraps the wallet state, a WalletsInfo alias, in data.
 */
package ru.brivavia.domain.network.response.currency

import ru.brivavia.domain.network.response.BaseResponse

class WalletStateResponse(val data: WalletStateObject) : BaseResponse()
